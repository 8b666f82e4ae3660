/*
 * Fragment helpers that open the system notification settings for this app, switch the action
 * bar's up button between a back and a close icon, and show a two-button alert. The alert's
 * positive choice runs a caller action and then opens those settings. Each helper casts the host
 * activity, so the fragment must be attached to an AppCompatActivity, or to a BaseActivity for the
 * alert's dismiss path.
 */
package app.util

import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import com.dalvitor.mediaportal.R

fun Fragment.openNotificationSettings() {
    Intent().apply {
        action = "android.settings.APP_NOTIFICATION_SETTINGS"
        when {
            // From API 26 the settings screen reads the package extra; older releases read
            // separate package name and uid extras.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
            }
            else -> {
                putExtra("app_package", requireContext().packageName)
                putExtra("app_uid", requireContext().applicationInfo.uid)
            }
        }
        // Request code for the notification settings screen
        startActivityForResult(this, 173)
    }
}

fun Fragment.setBackNavigation(status: Boolean) {
    // Throws if the fragment is detached or its host is not an AppCompatActivity; a missing action
    // bar skips the change.
    val appCompatActivity = (activity as AppCompatActivity)
    appCompatActivity.supportActionBar?.apply {
        setHomeAsUpIndicator(R.drawable.ic_back_grey)
        setDisplayHomeAsUpEnabled(status)
    }
}

fun Fragment.setCloseNavigation(status: Boolean) {
    (activity as AppCompatActivity)
        .supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_cross_grey_active)
            setDisplayHomeAsUpEnabled(status)
        }
}


fun Fragment.showNotificationAlert(dismissCallback : (() -> Unit)?,
                                   positiveAction: () -> Unit): AlertDialog? {
    // Returns null when the fragment has no context, so no dialog is built.
    return context?.createTwoButtonDialog(
                getString(R.string.notification_alert_title),
                getString(R.string.notification_alert_message),
                getString(R.string.device_settings),
                function = {
                    positiveAction()
                    openNotificationSettings()
                },
                getString(R.string.btn_dismiss),
                dismissFunction = {
                    dismissCallback?.invoke()
                    (activity as BaseActivity).dismissDialog()
                })
}
