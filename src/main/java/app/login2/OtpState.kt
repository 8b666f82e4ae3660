/*
 * States an Otp request passes through: idle, failed carrying its exception, or succeeded.
 */
package app.login2

sealed class OtpState {

    object Idle : OtpState()

    class Failure(val exception: Exception) : OtpState()

    object Success : OtpState()
}
