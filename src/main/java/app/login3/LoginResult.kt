/*
 * Sealed login states: Loading, Success, or Error carrying the exception.
 */
package app.login3

sealed class LoginResult {

    object Loading : LoginResult()
    class Error(val exception: Exception) : LoginResult()
    object Success : LoginResult()
}
