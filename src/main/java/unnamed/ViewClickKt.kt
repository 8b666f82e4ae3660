/*
 * Adds a lambda-based way to attach a ThrottledClickListener to a view, with a default interval of
 * 700 ms.
 */
package unnamed

import android.view.View

fun View.setOnThrottledClickListener(
    action: (View?) -> Unit,
    minClickInterval: Long = 700L
) {
    setOnClickListener(object : ThrottledClickListener(minClickInterval) {
        override fun onThrottledClick(view: View?) {
            action(view)
        }
    })
}
