/*
 * Callback of type () -> Unit that does nothing when invoked.
 */
package app.player

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
