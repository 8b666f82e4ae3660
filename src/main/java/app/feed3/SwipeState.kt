/*
 * Either a failure carrying its exception, or whether swipe is enabled.
 */
package app.feed3

sealed class SwipeState {
    class ErrorState(val exception: Exception) : SwipeState()
    class SwipeEnableState(val swipeEnable: Boolean) : SwipeState()
}
