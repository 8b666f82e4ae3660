package com.dalvitor.mediaportal.settings

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : StandInTest() {

    private fun await(until: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    private lateinit var controller: ActivityController<MainActivity>

    /** Signs in, starts MainActivity and opens one of the settings screens. */
    private fun open(destination: Int): MainActivity {
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(destination)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun feedbackIsSentAsAnEmailAndSendStaysDisabledForEmptyText() {
        val activity = open(R.id.feedbackFragment)
        val menu = shadowOf(activity).optionsMenu
        assertFalse(menu.findItem(R.id.send).isEnabled)
        activity.findViewById<TextView>(R.id.feedReportDetailsView).text = "  "
        assertFalse(menu.findItem(R.id.send).isEnabled)
        activity.findViewById<TextView>(R.id.feedReportDetailsView).text = "The app is great"
        assertTrue(menu.findItem(R.id.send).isEnabled)

        val sent = server.state.sentEmails.size
        shadowOf(activity).clickMenuItem(R.id.send)
        await { server.state.sentEmails.size > sent }
        assertTrue(server.state.sentEmails.last().toString().contains("The app is great"))
    }

    @Test
    fun afrConnectChecksTheEmailLinksItOnTheServerAndDisconnectsAfterConfirming() {
        val activity = open(R.id.subscriptionsFragment)
        fun afr() = server.state.user(StandInServer.EMAIL)!!.getAsJsonArray("providers")[0].asJsonObject.get("subscriberId").asString
        fun status() = activity.findViewById<TextView>(R.id.afrStatus).text.toString()
        fun fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        fun connectWith(email: String) {
            activity.click(R.id.afrSubscription)
            fragment("SingleInputDialog").run {
                findViewById<TextView>(R.id.inputField).text = email
                findViewById<View>(R.id.confirmButton).performClick()
            }
        }
        assertEquals(activity.getString(R.string.disconnected), status())

        connectWith("not an e-mail")
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("", afr())
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()

        connectWith("anna@afr.example")
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { status() == activity.getString(R.string.connected) }
        assertEquals("anna@afr.example", afr())

        activity.click(R.id.afrSubscription)
        assertEquals("anna@afr.example", afr())
        fragment("BottomConfirmDialog").findViewById<View>(R.id.confirmButton).performClick()
        await { status() == activity.getString(R.string.disconnected) }
        assertEquals("", afr())
    }

    @Test
    fun pushSettingsMasterAndFeedSwitchesUpdateTheServersSubscriptions() {
        val activity = open(R.id.notificationSettingFragment)
        PreferenceStore(activity).setNotificationsEnabled(true) // as the onboarding's notification page does
        val list = activity.findViewById<RecyclerView>(R.id.rv_feed_subscriptions)
        await { (list.adapter?.itemCount ?: 0) > 0 }
        val device = server.state.devices.values.single()

        val master = activity.findViewById<View>(R.id.notificationSwitchView).findViewById<SwitchMaterial>(R.id.switchMaterial)
        val wasActive = device.active
        master.performClick()
        await { device.active != wasActive }

        await { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.subscriptionSwitch).performClick()
        await { device.feeds.values.any { it } }
    }
}
