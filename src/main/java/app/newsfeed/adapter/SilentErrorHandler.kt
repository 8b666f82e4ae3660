/*
 * Error handler that receives a Throwable and ignores it entirely.
 */
package app.newsfeed.adapter

internal object SilentErrorHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // NOP
    }
}
