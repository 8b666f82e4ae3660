/*
 * Checks that ErrorHandler.showError picks a title, a message and a positive button for each kind
 * of exception, on a bare AppCompatActivity under Robolectric. A local helper shows each dialog,
 * reads it back, clicks its positive button and idles the main looper, and the callback counts how
 * often retry ran.
 */
package com.dalvitor.mediaportal.base

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.base.ErrorHandler
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.error.ForcedUpdateRequiredException
import com.dalvitor.mediaportal.data.network.error.NoNetworkException
import com.dalvitor.mediaportal.data.network.error.ServerMaintenanceException
import com.dalvitor.mediaportal.domain.models.ServerMaintenanceInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {

    @Test
    fun eachErrorGetsItsDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val handler = ErrorHandler(activity)
        var retried = 0
        // The latest dialog is read only after showError, so each assertion sees the dialog of its
        // own exception; a missing title or message view reads as an empty string instead of
        // failing.
        fun show(e: Exception, canRetry: Boolean = true): Triple<String, String, String> {
            handler.showError(e, canRetry) { retried++ }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val message = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
            val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() ?: ""
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val label = button.text.toString()
            button.performClick()
            // Idling lets the click's dismissal and callback run before the next exception is
            // shown and before retried is finally read.
            shadowOf(Looper.getMainLooper()).idle()
            return Triple(title, message, label)
        }
        fun s(id: Int) = activity.getString(id)

        // Maintenance shows the title and message carried by the exception's
        // ServerMaintenanceInfo, not app strings.
        assertEquals(Triple("Down", "Back soon", s(R.string.btn_retry)), show(ServerMaintenanceException(ServerMaintenanceInfo("Down", "Back soon"))))
        assertEquals(Triple(s(R.string.dialog_force_upgrade_title), s(R.string.dialog_force_upgrade_message), s(R.string.btn_update)),
            show(ForcedUpdateRequiredException()))
        assertEquals(Triple(s(R.string.no_network_title), s(R.string.no_network_message), s(android.R.string.ok)), show(NoNetworkException()))
        assertEquals(Triple(s(R.string.unknown_error_title), s(R.string.unknown_error_type_error_500), s(R.string.btn_retry)),
            show(ApplicationException("500", "RequestError: timeout")))
        // An exception of no known kind with canRetry false gets the generic title, an empty
        // message and an OK button.
        assertEquals(Triple(s(R.string.unknown_error_title), "", s(android.R.string.ok)), show(IllegalStateException(), canRetry = false))
        // Every button but the Play Store one runs the callback.
        assertEquals(4, retried)
    }
}
