/*
 * Events the onboarding view model emits: dismissal, opening settings or completion.
 */
package app.onboarding

sealed class OnBoardingEvent {
    object Dismissed : OnBoardingEvent()
    object OpenSettings : OnBoardingEvent()
    object Completed : OnBoardingEvent()
}
