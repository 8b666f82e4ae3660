/*
 * Callback that reports whether a feed operation completed, was cancelled or failed with a
 * message.
 */
package app.domain.repository

interface FeedCallback {
    fun onComplete()
    fun onCancel()
    fun onError(errorMessage: String)
}
