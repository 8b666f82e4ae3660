package app.video

import android.view.View

/**
 * Told when an embedded video player asks to go full screen with its own view, and when it leaves.
 */
interface VideoFullScreenListener {
    fun onEnterFullScreen(customView: View)
    fun onExitFullScreen()
}
