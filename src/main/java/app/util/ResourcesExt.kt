/*
 * Fetches color state lists and drawables across API levels: the Resources helpers call the
 * theme-taking overload from API 23 with no theme, and the older deprecated overload before that.
 */
package app.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Resources.getColorStateListCompat(
    @ColorRes id: Int
): ColorStateList {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        getColorStateList(id, null)
    else
        @Suppress("DEPRECATION")
        getColorStateList(id)
}

fun Resources.getDrawableCompat(@DrawableRes id: Int): Drawable {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        getDrawable(id, null)
    else
        @Suppress("DEPRECATION")
        getDrawable(id)
}

/**
 * Delegates version handling to ContextCompat and may return null.
 */
fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)
