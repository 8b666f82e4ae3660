package unnamed

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks arriving within [minClickInterval] ms of the last accepted one.
 */
abstract class ThrottledClickListener(
    private val minClickInterval: Long
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(view: View?) {
        // elapsedRealtime is monotonic since boot, so changing the wall clock cannot open or close
        // the throttle window.
        val currentClickTime = SystemClock.elapsedRealtime()
        // The check is strict and rejected clicks leave the timer unchanged. With a 700 ms
        // interval and a click accepted at 1000, a click at 1700 is dropped and one at 1701
        // passes.
        if (currentClickTime - lastClickTime > minClickInterval) {
            lastClickTime = currentClickTime
            onThrottledClick(view)
        }
    }

    abstract fun onThrottledClick(view: View?)
}
