/*
 * The three states of a login attempt: loading, success, or failure carrying its exception.
 */
package login.pin

sealed class LoginResult {
    object Loading : LoginResult()
    object Success : LoginResult()
    class ErrorResult(val exception: Exception) : LoginResult()
}
