/*
 * Adds Activity extensions for the status bar and system UI, touch blocking, orientation, file
 * downloads, opening the store listing, toasts and checking whether notifications are enabled.
 * blockTouches and allowTouches set and clear the same window flag, so they work as a pair.
 * lockToPortrait and unlockOrientation also work as a pair: each switches the app bar's
 * visibility, the requested orientation and the system UI flags, and each one undoes the other.
 */
package app.util

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout

/**
 * Returns false when the app's notifications are switched off. On API 26 and above it also returns
 * false if any notification channel has importance NONE.
 */
fun Activity.areNotificationsEnabled(): Boolean {
    if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
        return false
    }

    return if (Build.VERSION.SDK_INT >= 26) {
        val list = NotificationManagerCompat.from(this).notificationChannels
        // firstOrNull returns null only when no channel is blocked, which gives true.
        list.firstOrNull { it.importance == NotificationManager.IMPORTANCE_NONE } == null
    } else {
        NotificationManagerCompat.from(this).areNotificationsEnabled()
    }
}

fun Activity.setStatusBarColor2(@ColorRes res: Int) {
    window.statusBarColor = ContextCompat.getColor(this, res)
}

/**
 * Dark mode sets the neutral_900 colour and clears only the light-status-bar bit. Light mode
 * replaces the whole system UI flag set with just that bit, then sets a white background.
 */
fun Activity.setLightStatusBar(isLight: Boolean) {
    val flags: Int
    val decor = window.decorView
    if (!isLight) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.neutral_900)
        if (Build.VERSION.SDK_INT >= 23) {
            flags = decor.systemUiVisibility
            // ANDing with the inverted flag clears that one bit and leaves the other flags as they
            // were.
            decor.systemUiVisibility = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return

    }
    if (Build.VERSION.SDK_INT >= 23) {
        flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = flags
    }
    window.statusBarColor = ContextCompat.getColor(this, R.color.white)

}

/**
 * Does nothing when the activity or its window is null.
 */
fun Activity?.blockTouches() {
    this?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

/**
 * The saved file takes its name from the URL's last path segment and goes into the public external
 * directory. For example, ".../files/report.pdf" becomes report.pdf in Documents. A notification
 * shows while the download runs and after it completes.
 */
fun Activity.downloadFile(url: String, directory: String = Environment.DIRECTORY_DOCUMENTS) {
    val dm = this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val uri = Uri.parse(url)
    val request = DownloadManager.Request(uri)
    request.setVisibleInDownloadsUi(true)
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    request.setDestinationInExternalPublicDir(directory, uri.lastPathSegment)

    // enqueue file
    dm.enqueue(request)
}
fun Activity?.allowTouches() {
    this?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

fun Activity.lockToPortrait() {
    val mView = findViewById<StatedAppBarLayout>(R.id.appBarLayout)
    mView?.makeVisible()

    this.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
    // Resets the system UI flags to layout-stable only, which removes the fullscreen and
    // hidden-navigation flags that unlockOrientation sets.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}

fun Activity.openInPlayStore() {
    val appPackageName = "com.dalvitor.mediaportal".removeSuffix(".release").removeSuffix(".prod")
    val intent = Intent(ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=$appPackageName")
    // If no app handles the market: scheme, it falls back to the web store page.
    if (intent.resolveActivityInfo(packageManager, 0) == null) {
        intent.data = Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
    }

    startActivity(intent)
    // Closes this activity once the store has been launched.
    finish()
}

fun Activity.unlockOrientation() {
    //Restore orientation
    val mView = findViewById<StatedAppBarLayout>(R.id.appBarLayout)
    mView?.makeGone()

    // The sensor setting lets the screen rotate with the device. Sticky immersive mode hides the
    // status and navigation bars, and the app bar is hidden as well.
    this.requestedOrientation = SCREEN_ORIENTATION_SENSOR
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
}

fun Activity.showToast(message:String, duration: Int = Toast.LENGTH_SHORT){
    Toast.makeText(this, message, duration).show()
}

/**
 * Enables or disables the activity's bottom navigation, so a screen in selection mode cannot be
 * left half-way through a selection.
 */
fun setNavigationEnabled(activity: Activity, enabled: Boolean) {
    // Nothing happens if the activity has no bottom_nav view. Otherwise every menu item is
    // switched on or off.
    activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav)?.menu?.let { menu ->
        for (i in 0 until menu.size()) menu.getItem(i).isEnabled = enabled
    }
}
