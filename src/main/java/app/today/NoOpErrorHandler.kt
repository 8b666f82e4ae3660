/*
 * Error callback that accepts any throwable and does nothing with it.
 */
package app.today

internal object NoOpErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
