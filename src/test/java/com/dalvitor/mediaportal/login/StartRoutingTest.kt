/*
 * Checks where the splash sends the app, building a new `SplashActivity` for each case and
 * following it with `nextActivity`, while the tests change the server's user and bootstrap JSON in
 * place. Each JSON change is undone in a `finally`, so later steps and tests get the usual answers
 * again. The no-network case changes the connectivity shadow and does not undo it.
 */
package com.dalvitor.mediaportal.login

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.nextActivity
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import com.dalvitor.mediaportal.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job: where the app goes from its start, by session, account and server state. */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest : StandInTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Creates and resumes a new splash on each call; one test starts several in a row.
     */
    private fun start() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun sessionDecidesBetweenLoginAndMainAndAnInactiveAccountIsLoggedOut() {
        // With no session stored, the splash goes to login.
        assertTrue(nextActivity(start()) is LoginActivity)

        // After `signIn` the splash goes to main, and the server must have been asked whether user
        // 1001 is active.
        signIn()
        assertTrue(nextActivity(start()) is MainActivity)
        assertTrue(server.state.requests.any { it.startsWith("GET /mobile.prod.company.example/v1.0/iam/is-user-active?userId=1001") })

        val user = server.state.user(StandInServer.EMAIL)!!
        // An inactive account makes the next start clear the stored token, go to login and post
        // the device subscription with `active` false.
        user.addProperty("active", false)
        try {
            assertTrue(nextActivity(start()) is LoginActivity)
            assertNull(PreferenceStore(app).getAccessToken())
            assertTrue(server.state.requests.last { "user-device-subscription" in it }.contains("\"active\":false"))
        } finally {
            // Put back even if an assertion fails, so the shared user stays active.
            user.addProperty("active", true)
        }
    }

    /** The dialog the splash shows, once it shows. */
    private fun dialog() = await { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
    /**
     * Reads the title from the AppCompat dialog's title view; `!!` fails if the dialog has none.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun maintenanceForcedUpdateAndNoNetworkShowTheirDialogs() {
        val bootstrap = server.state.bootstrap
        val maintenance = bootstrap.getAsJsonObject("maintenance")
        maintenance.addProperty("is_maintenance_mode_active", true)
        val splash = start()
        // The maintenance flag is reset as soon as the dialog is up, so the Retry below gets a
        // normal answer.
        val down = try { dialog() } finally { maintenance.addProperty("is_maintenance_mode_active", false) }
        assertEquals("Scheduled maintenance", down.title())
        // Retry runs the check again, now answered normally.
        down.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(nextActivity(splash) is LoginActivity)

        val versioning = bootstrap.getAsJsonObject("versioning").getAsJsonObject("android")
        // A minimum version above the installed app's brings up the forced upgrade dialog; `3.0.0`
        // is what is put back afterwards.
        versioning.addProperty("minimum_supported", "99.0.0")
        start()
        try {
            assertEquals(app.getString(R.string.dialog_force_upgrade_title), dialog().title())
        } finally {
            versioning.addProperty("minimum_supported", "3.0.0")
        }

        // Null active network info is how the shadow reports no connection; the splash then shows
        // the lost connection text as the dialog's message.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        start()
        assertEquals(app.getString(R.string.lost_internet_connection), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
