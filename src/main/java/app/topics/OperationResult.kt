/*
 * Outcome of an operation: success, still in progress, or failure carrying its exception.
 */
package app.topics

sealed class OperationResult {
    object Success : OperationResult()
    object InProgress : OperationResult()
    class Failure(val error: Exception) : OperationResult()
}
