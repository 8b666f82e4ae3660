/*
 * Callbacks that receive a drawable at start, on error and on success.
 */
package app.image.target

import android.graphics.drawable.Drawable

interface DrawableCallback {
    fun onStart(drawable: Drawable)

    fun onError(drawable: Drawable)

    fun onSuccess(drawable: Drawable)
}
