/*
 * Reads screen and device values from the injected Context. The width-based properties subtract
 * one default margin dimension from the display width, and they read that width again on each
 * access.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.dalvitor.mediaportal.R
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceInfo @Inject constructor(private val context: Context) {
    private val screenWidth: Int
        get() = context.resources.displayMetrics.widthPixels

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * This is the share of the screen width left after one margin. For example, a 48px margin on a
     * 1080px screen gives 1 - 48/1080 ≈ 0.956.
     */
    val contentWeight: Float
        get() = 1 - context.resources.getDimension(R.dimen.margin_padding_default) / screenWidth

    /**
     * The result is truncated. For example, (1080 - 48) / density 3 gives 344.
     */
    val contentWidthDp: Int
        get() = ((context.resources.displayMetrics.widthPixels -
                context.resources.getDimension(R.dimen.margin_padding_default)) /
                context.resources.displayMetrics.density).toInt()
}
