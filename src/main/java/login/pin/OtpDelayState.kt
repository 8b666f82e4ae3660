/*
 * The states of an OTP resend timer, each carrying a delay in seconds; only Countdown defaults to
 * a nonzero value, 5.
 */
package login.pin

sealed class OtpDelayState(val delayTime: Long) {
    class Pending(delayTime: Long = 0L) : OtpDelayState(delayTime)
    class Start(delayTime: Long = 0L) : OtpDelayState(delayTime)
    class Countdown(delayTime: Long = 5L) : OtpDelayState(delayTime)
    class Idle(delayTime: Long = 0L) : OtpDelayState(delayTime)

    companion object
}
