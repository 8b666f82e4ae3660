/*
 * Error callback that drops every throwable without logging or rethrowing it.
 */
package app.player

object IgnoreErrorHandlerA : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
