/*
 * Checks a cold start with no reachable server: the app object and the splash activity come up
 * with their dependencies set, and the splash shows the app name as its title. The test then waits
 * for the no-network dialog and checks that its positive button finishes the activity. The server
 * address is given through a system property set before the activity is built and cleared in the
 * finally block, so later tests in the same JVM do not inherit it.
 */
package com.dalvitor.mediaportal.start

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.dalvitor.mediaportal.DalvitorApplication
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** Runs the main looper until a dialog shows (the bootstrap answer arrives on another thread). */
    private fun awaitDialog(): AlertDialog {
        // Polls at most 100 times, 100 ms apart, so a dialog gets about ten seconds to appear;
        // each pass drains the main looper first so results posted from the other thread are
        // handled.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            // A dialog that exists but is not showing yet does not count, so the loop keeps
            // waiting.
            if (dialog != null && dialog.isShowing) return dialog as AlertDialog
            Thread.sleep(100)
        }
        throw AssertionError("no dialog")
    }

    @Test
    fun startsAndShowsNoNetworkWhenNoServerAnswers() {
        // Binding to port 0 takes a free port, and use closes the socket at once, so nothing
        // listens there and any connection to it is refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("dalvitor.server", "http://127.0.0.1:$port/")
        try {
            val app = RuntimeEnvironment.getApplication() as DalvitorApplication
            assertNotNull(app.initializers)

            val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertNotNull(activity.viewModelFactory)
            // The title is taken as the first child of the first child of the content view, so
            // this lookup follows the splash layout's nesting.
            val title = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
                .let { (it.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView }
            assertEquals(app.getString(R.string.app_name), title.text.toString())

            // The refused connection goes through mapException: the no-network dialog, whose OK closes the app.
            val dialog = awaitDialog()
            assertEquals(app.getString(R.string.no_network_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The button click only queues the handler's work, so the looper is drained before
            // isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
        } finally {
            System.clearProperty("dalvitor.server")
        }
    }
}
