/*
 * Outcome of an operation: Success carries optional data, while the three failure cases carry a
 * message and an optional title but no data.
 */
package app.util

sealed class Result<out T> {
    data class Success<out T>(val data: T?, val message: String? = null) : Result<T>()
    data class Failed(val message: String, val title: String? = null) : Result<Nothing>()
    data class Error(val message: String, val title: String? = null) : Result<Nothing>()
    data class FailedWithMessage(val message: String, val title: String? = null) :
            Result<Nothing>()
}
