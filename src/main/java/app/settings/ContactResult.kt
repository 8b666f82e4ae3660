/*
 * Closed set of contact-request outcomes: loading, cancelled, or a failure that holds its
 * exception.
 */
package app.settings

sealed class ContactResult {
    object LoadingResult : ContactResult()
    class FailureResult(val exception: Exception) : ContactResult()
    object CancelledResult : ContactResult()
}
