/*
 * A drawable callback that also exposes the view it belongs to.
 */
package app.image.target

import android.view.View

interface ViewTarget<out T : View> : DrawableCallback {
    val view: T
}
