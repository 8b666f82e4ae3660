/*
 * One-shot splash outcomes: proceed, a failure, or the startup authentication flag.
 */
package splash

sealed class SplashEvent {
    object Proceed : SplashEvent()
    class Failure(val exception: Exception) : SplashEvent()
    class Authenticated(val isAuthenticated: Boolean) : SplashEvent()
}
