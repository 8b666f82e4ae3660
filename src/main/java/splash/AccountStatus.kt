/*
 * Result of an account-status refresh: the active flag or the caught exception.
 */
package splash

sealed class AccountStatus {
    class Active(val isAccountActive: Boolean) : AccountStatus()
    class Error(private val exception: Exception) : AccountStatus()
}
