/*
 * A view target with one added call, release, which takes no arguments.
 */
package app.image.target

import android.view.View

interface LifecycleViewTarget<out T : View> : ViewTarget<T> {
    fun release()
}
