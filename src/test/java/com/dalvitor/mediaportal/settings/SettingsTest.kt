/*
 * Drives MainActivity's settings screens with Robolectric and checks their effects on the server
 * state and on PreferenceStore. The screens covered are logout, the images toggle and contact
 * rows, feedback, the AFR subscription, push settings, and topic e-mail alerts with their filters
 * and recipients. open navigates straight to a destination, while openSettings goes through
 * Today's settings icon; both sign in first and keep the ActivityController in controller. The
 * local await advances the main looper's clock as well as waiting, so delayed work posted there
 * runs. click idles the looper after each tap, so the work the tap posted has run before the next
 * step.
 */
package com.dalvitor.mediaportal.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Recipient
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.presentation.base.webview.WebViewActivity
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.standin.Device
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.topiccreate.topics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : StandInTest() {

    /** Waits on the main looper, moving its clock on: the AFR screen waits with coroutine delays. */
    private fun await(until: () -> Boolean) {
        // Runs up to 100 rounds, each giving 100 ms of looper time and then 100 ms of real sleep.
        // That is about 10 s in all before it fails, and it returns as soon as the condition
        // holds.
        repeat(100) {
            // idleFor moves the paused looper's clock forward and runs the tasks that come due,
            // which real sleeping alone would not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            // The real sleep lets work on other threads, such as server calls, move on between
            // rounds.
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    /**
     * Set by open or openSettings; the images-toggle test pauses and resumes the activity through
     * it, so one of those must run first.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Signs in, starts MainActivity and opens one of the settings screens. */
    private fun open(destination: Int): MainActivity {
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Navigating directly skips the Today screen; the idle call then runs the navigation
        // before the activity is returned.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(destination)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Signs in, starts MainActivity and taps Today's settings icon. */
    private fun openSettings(): MainActivity {
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The settings icon is tapped once MainActivity is set up; await then runs the looper
        // until the logout button shows, which marks the settings screen as open.
        activity.findViewById<View>(R.id.buttonTodaySetting).performClick()
        await { activity.findViewById<View>(R.id.btnLogout) != null }
        return activity
    }

    /**
     * Takes and removes the next started intent, so each call returns a different one; it fails if
     * none was started.
     */
    private fun MainActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling runs what the tap posted to the main looper, so the caller's next step sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun logoutAfterConfirmTellsTheServerClearsTheSessionAndOpensLogin() {
        val store = PreferenceStore(RuntimeEnvironment.getApplication())
        // The prospect id names the device entry in the server state that logout is expected to
        // turn off.
        store.setProspectId("device-out")
        server.state.devices["device-out"] = Device("device-out", "1001", active = true)
        val activity = openSettings()
        // Logout first shows a confirmation dialog; only its positive button goes on to log out.
        activity.click(R.id.btnLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // peek leaves the intent in place, so nextStarted can take it on the next line.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, activity.nextStarted().component!!.className)
        assertFalse(server.state.devices["device-out"]!!.active)
        // Both the access token and the user profile must be cleared from the store.
        assertNull(store.getAccessToken())
        assertNull(store.getUserProfile())
    }

    @Test
    fun rowsStoreTheImagesToggleAndSendTheirIntentsWithTheServersContact() {
        val activity = openSettings()
        // The account manager's phone and e-mail are what the call and e-mail rows must use.
        val manager = server.state.user(StandInServer.EMAIL)!!.getAsJsonObject("accountManager")
        // The contact number label filling in marks the user data as loaded.
        await { activity.findViewById<TextView>(R.id.contact_team_number).text.isNotEmpty() }

        // The images toggle is stored through isFirstLaunch; the test checks only that the stored
        // value flips.
        val wasOn = PreferenceStore(activity).isFirstLaunch()
        activity.click(R.id.newsFeedImageToggle)
        assertEquals(!wasOn, PreferenceStore(activity).isFirstLaunch())

        activity.click(R.id.resources_tutorial)
        activity.nextStarted().let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            // Only the https scheme of the URL is checked.
            assertTrue(it.getStringExtra("com.dalvitor.webview.url")!!.startsWith("https://"))
        }
        // a row opens once per visit: coming back to the screen lets the next row through
        fun resume() = controller.pause().resume()
        // Pausing and resuming the activity runs its lifecycle callbacks before each tap.
        resume(); activity.click(R.id.rateUs)
        assertEquals("market://details?id=com.dalvitor.mediaportal", activity.nextStarted().dataString)
        // The call row dials the manager's phone as a tel: URI and does not place the call itself.
        resume(); activity.click(R.id.lay_call)
        activity.nextStarted().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:" + manager.get("phone").asString, it.dataString)
        }
        resume(); activity.click(R.id.lay_email)
        // The e-mail row starts an intent that carries the SENDTO intent in EXTRA_INTENT, as a
        // chooser does, so the check unwraps it first.
        activity.nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals(manager.get("email").asString, it.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        }
        // live chat opens Intercom's messenger; with the placeholder keys Intercom's client shows nothing to assert
        resume(); activity.click(R.id.supportLiveChat)
    }

    @Test
    fun feedbackIsSentAsAnEmailAndSendStaysDisabledForEmptyText() {
        val activity = open(R.id.feedbackFragment)
        // The options menu is read once; each check below reads the enabled state of the same item
        // after the text changes.
        val menu = shadowOf(activity).optionsMenu
        assertFalse(menu.findItem(R.id.send).isEnabled)
        // Whitespace alone keeps Send disabled, so blank text counts as empty.
        activity.findViewById<TextView>(R.id.feedReportDetailsView).text = "  "
        assertFalse(menu.findItem(R.id.send).isEnabled)
        activity.findViewById<TextView>(R.id.feedReportDetailsView).text = "The app is great"
        assertTrue(menu.findItem(R.id.send).isEnabled)

        // Counting before sending lets the wait pick out exactly the new e-mail.
        val sent = server.state.sentEmails.size
        shadowOf(activity).clickMenuItem(R.id.send)
        await { server.state.sentEmails.size > sent }
        assertTrue(server.state.sentEmails.last().toString().contains("The app is great"))
    }

    @Test
    fun afrConnectChecksTheEmailLinksItOnTheServerAndDisconnectsAfterConfirming() {
        val activity = open(R.id.subscriptionsFragment)
        // The first provider's subscriberId on the user; it is empty while no AFR address is
        // linked.
        fun afr() = server.state.user(StandInServer.EMAIL)!!.getAsJsonArray("providers")[0].asJsonObject.get("subscriberId").asString
        fun status() = activity.findViewById<TextView>(R.id.afrStatus).text.toString()
        // Finds a dialog fragment by its tag and fails if it is missing or has no view.
        fun fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        fun connectWith(email: String) {
            // While disconnected, the AFR row opens the single-input dialog that connectWith fills
            // and confirms.
            activity.click(R.id.afrSubscription)
            fragment("SingleInputDialog").run {
                findViewById<TextView>(R.id.inputField).text = email
                findViewById<View>(R.id.confirmButton).performClick()
            }
        }
        // The screen starts out disconnected.
        assertEquals(activity.getString(R.string.disconnected), status())

        // An invalid address gets an alert, and nothing is linked on the server.
        connectWith("not an e-mail")
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("", afr())
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()

        connectWith("anna@afr.example")
        // A valid address also gets an alert; the address is linked only after that alert's
        // positive button.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { status() == activity.getString(R.string.connected) }
        assertEquals("anna@afr.example", afr())

        // While connected, the same row opens a confirmation sheet, and the link stays until its
        // confirm button is pressed.
        activity.click(R.id.afrSubscription)
        assertEquals("anna@afr.example", afr())
        fragment("BottomConfirmDialog").findViewById<View>(R.id.confirmButton).performClick()
        await { status() == activity.getString(R.string.disconnected) }
        assertEquals("", afr())
    }

    @Test
    fun pushSettingsMasterAndFeedSwitchesUpdateTheServersSubscriptions() {
        // The prospect id picks the device entry that the server state updates for this screen.
        PreferenceStore(RuntimeEnvironment.getApplication()).setProspectId("device-push")
        val activity = open(R.id.notificationSettingFragment)
        PreferenceStore(activity).setNotificationsEnabled(true) // as the onboarding's notification page does
        val list = activity.findViewById<RecyclerView>(R.id.rv_feed_subscriptions)
        // Waiting for the subscription rows marks the screen's data as loaded; getValue below
        // throws if the device entry is missing.
        await { (list.adapter?.itemCount ?: 0) > 0 }
        val device = server.state.devices.getValue("device-push")

        val master = activity.findViewById<View>(R.id.notificationSwitchView).findViewById<SwitchMaterial>(R.id.switchMaterial)
        // Only the flip is checked, so the test holds whatever state the device started in.
        val wasActive = device.active
        master.performClick()
        await { device.active != wasActive }

        // The first row must be laid out before its switch can be clicked.
        await { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.subscriptionSwitch).performClick()
        // Any of the device's feeds turning true shows that the row's switch reached the server.
        await { device.feeds.values.any { it } }
    }

    @Test
    fun aTopicsEmailRowOpensItsSettingsByDeepLinkAndItsSwitchFiltersAndRecipientsReachTheServer() {
        val activity = openSettings()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // Waits until the nav controller reports the given destination as current.
        fun at(destination: Int) = await { nav.currentDestination?.id == destination }
        fun RecyclerView.rowAt(position: Int): View {
            await { findViewHolderForAdapterPosition(position) != null }
            return findViewHolderForAdapterPosition(position)!!.itemView
        }
        // The alert record stored under key 1 in the server state, where this test expects the
        // topic's changes to land.
        fun alert() = server.state.alerts[1]
        activity.click(R.id.icEmailNotificationsRow)
        val topics = activity.findViewById<RecyclerView>(R.id.topicsRecyclerView)
        // Searches only the laid-out children and returns null until the named row shows; the wait
        // below polls it.
        fun row() = (0 until topics.childCount).map { topics.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.topicName).text == "Energy transition" }
        await { row() != null }
        row()!!.performClick()
        at(R.id.nav_topic_notification_settings)
        // The row navigates with showEmailNotifOnly set to true, so the settings screen opens on
        // the e-mail part only.
        assertTrue(nav.currentBackStackEntry!!.arguments!!.getBoolean("showEmailNotifOnly"))

        val email = activity.findViewById<SwitchMaterial>(R.id.switchEmailNotification)
        // The switch stays disabled until the screen has loaded the topic's data.
        await { email.isEnabled }
        email.performClick()
        // activeFlag 1 on the alert is how the server state records that e-mails are on.
        await { alert()?.getAsJsonObject("alertDetails")?.get("activeFlag")?.asInt == 1 }

        // a media type picked under Filters is saved when Back leaves the changed filter list
        activity.click(R.id.clEmailFiltersRow)
        at(R.id.nav_topic_notification_filters)
        activity.findViewById<RecyclerView>(R.id.recyclerView).rowAt(0).performClick()
        at(R.id.nav_topic_notification_filters_media_types)
        activity.findViewById<RecyclerView>(R.id.filter_recycler_view).rowAt(0).performClick()
        // The first Back returns to the filter list; the second leaves the changed list, which is
        // what sends the media type.
        activity.onBackPressed()
        at(R.id.nav_topic_notification_filters)
        activity.onBackPressed()
        await { alert()!!.getAsJsonObject("filters").get("mediaTypeIdList")?.asString?.isNotEmpty() == true }

        // a free e-mail added under Recipients is saved on Back, and so is its removal
        fun recipients() = alert()!!.getAsJsonObject("alertDetails").get("externalRecipientsList")?.toString().orEmpty()
        // After the two Backs the topic settings screen, which holds the recipients row, is
        // current again.
        at(R.id.nav_topic_notification_settings)
        activity.click(R.id.clEmailRecipientsRow)
        at(R.id.nav_topic_notification_recipients)
        activity.click(R.id.addRecipientFab)
        at(R.id.nav_topic_notification_add_recipients)
        val input = activity.findViewById<AutoCompleteTextView>(R.id.recipientInput)
        // Typing a free address makes the suggestion adapter offer it as its first entry. A view
        // built by the adapter is then clicked to pick it, with topics passed only as a parent.
        input.setText("guest@example.org")
        await { (input.adapter.getItem(0) as Recipient).email == "guest@example.org" }
        input.adapter.getView(0, null, topics).performClick()
        activity.click(R.id.doneButton)
        at(R.id.nav_topic_notification_recipients)
        // Back from the recipients list is what saves the added address.
        activity.onBackPressed()
        await { "guest@example.org" in recipients() }

        activity.click(R.id.clEmailRecipientsRow)
        at(R.id.nav_topic_notification_recipients)
        // Tapping the recipient opens a removal bottom sheet. Its view exists only once the
        // fragment is created, so the wait checks for the view.
        activity.findViewById<RecyclerView>(R.id.recyclerView).rowAt(0).performClick()
        await { activity.supportFragmentManager.findFragmentByTag("RecipientRemoveBottomSheetDialog")?.view != null }
        activity.supportFragmentManager.findFragmentByTag("RecipientRemoveBottomSheetDialog")!!.requireView()
            .findViewById<View>(R.id.btnRemove).performClick()
        // Back saves the removal, as Back saved the addition above.
        activity.onBackPressed()
        await { "guest@example.org" !in recipients() }
    }

    @Test
    fun pushSettingsMasterAndTopicSwitchesUpdateTheServer() {
        // The session key stored here is the token under which this device's push settings are
        // kept.
        PreferenceStore(RuntimeEnvironment.getApplication()).setSessionKey("device-topics") // as the Firebase token is stored
        val activity = openSettings()
        activity.click(R.id.icPushNotificationsRow)
        await { activity.findViewById<View>(R.id.pushNotificationsSwitch) != null }
        // Turning the master switch on activates the device entry.
        activity.click(R.id.pushNotificationsSwitch)
        await { server.state.devices["device-topics"]?.active == true }

        fun list() = activity.findViewById<RecyclerView>(R.id.rvTopicsPushNotifications)
        // Finds the push setting whose news_feed_ids is "1", then reads this device's flag under
        // its _tokens. The result is null while no such setting exists.
        fun token() = server.state.pushSettings.firstOrNull { it.get("news_feed_ids").asString == "1" }
            ?.getAsJsonObject("_tokens")?.get("device-topics")?.asBoolean
        // first throws when the named row is not among the laid-out children, which is why the
        // wait on childCount comes before it is used.
        fun switch() = (0 until list().childCount).map { list().getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvPushNotificationLabel)?.text == "Energy transition" }
            .findViewById<SwitchMaterial>(R.id.switchPushNotification)
        await { list().childCount > 0 }
        // the topic's push setting goes under this device's token, and switching it back off in the same visit reaches the server
        switch().performClick()
        // Both the server and the screen's own topic state must show the topic as on.
        await { token() == true && activity.topics().isPushNotificationEnabled(1) }
        switch().performClick()
        await { token() == false }
        // the master switch off reaches the server, and the screen reads it off again
        activity.click(R.id.pushNotificationsSwitch)
        // The master switch off deactivates the device and clears the screen's master subscription
        // flag.
        await { server.state.devices["device-topics"]?.active == false && !activity.topics().isMasterSubscription }
    }

    @Test
    fun topicNotificationOutletContactAndLocationFiltersAreSavedOnBackWhenChanged() {
        val activity = openSettings()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        fun at(destination: Int) = await { nav.currentDestination?.id == destination }
        // Waits until the row at the given position is laid out, then returns its view.
        fun row(list: Int, position: Int = 0): View {
            await { activity.findViewById<RecyclerView>(list)?.findViewHolderForAdapterPosition(position) != null }
            return activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
        }
        fun back(to: Int) { activity.onBackPressed(); at(to) }
        // Looks for any view in the list showing the name, refilling the results each round
        // because they load after typing. It then clicks the row that contains the first match.
        fun pick(list: Int, name: String) {
            val rv = activity.findViewById<RecyclerView>(list)
            val found = ArrayList<View>()
            await { found.clear(); rv.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() }
            rv.findContainingItemView(found[0])!!.performClick()
        }
        // Counts the POSTs to immediate-alert recorded by the server state, which tells whether a
        // Back sent anything.
        fun posts() = server.state.requests.count { it.startsWith("POST /") && "immediate-alert" in it }
        fun filters() = server.state.alerts[1]!!.getAsJsonObject("filters")
        activity.click(R.id.icEmailNotificationsRow)
        val topics = activity.findViewById<RecyclerView>(R.id.topicsRecyclerView)
        await { (0 until topics.childCount).any { topics.getChildAt(it).findViewById<TextView>(R.id.topicName).text == "Energy transition" } }
        (0 until topics.childCount).map { topics.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.topicName).text == "Energy transition" }.performClick()
        at(R.id.nav_topic_notification_settings)
        val email = activity.findViewById<SwitchMaterial>(R.id.switchEmailNotification)
        // The test also waits for the topic's location map to load before touching the switch and
        // filters.
        await { email.isEnabled && activity.topics().getLocationMap() != null }
        // The switch is clicked only when it is off, so the test works whether the alert starts on
        // or off.
        if (!email.isChecked) email.performClick() // the filters row shows while e-mails are on
        await { server.state.alerts[1]?.getAsJsonObject("alertDetails")?.get("activeFlag")?.asInt == 1 }

        // unchanged filters send nothing on Back (counted once the changed ones below are saved)
        val before = posts()
        // A visit to the filter list with no changes, used to check later that it sent nothing.
        activity.click(R.id.clEmailFiltersRow)
        at(R.id.nav_topic_notification_filters)
        back(R.id.nav_topic_notification_settings)

        // outlets excluded: the empty list opens the search, a picked outlet is added
        activity.click(R.id.clEmailFiltersRow)
        at(R.id.nav_topic_notification_filters)
        // Rows 1, 2 and 3 of the filter list open the outlets, contacts and locations screens, as
        // the waits after each click show.
        row(R.id.recyclerView, 1).performClick()
        at(R.id.nav_topic_notification_filters_media_outlets)
        // Exclude is chosen before the empty outlet list opens the search, so the outlet picked
        // next goes into the excluded list.
        activity.click(R.id.exclude_text_view)
        activity.click(R.id.mediaOutlet)
        at(R.id.nav_topic_notification_add_media_outlets)
        // Typing filters the outlet results; pick then waits for the matching outlet to appear.
        activity.findViewById<TextView>(R.id.searchEditText).text = "Energy"
        pick(R.id.rvMediaOutlets, "Energy Daily")
        // The search button adds the picked outlet and moves to the selected-outlets list.
        activity.click(R.id.searchButton)
        at(R.id.nav_topic_notification_selected_media_outlets)
        back(R.id.nav_topic_notification_filters_media_outlets)
        back(R.id.nav_topic_notification_filters)

        // contacts included, the same way
        row(R.id.recyclerView, 2).performClick()
        at(R.id.nav_topic_notification_filters_contacts)
        // Include is chosen before opening the contact search, so the contact goes into the
        // included list.
        activity.click(R.id.includeTextView)
        activity.click(R.id.selectedContact)
        at(R.id.nav_topic_notification_add_contacts)
        activity.findViewById<TextView>(R.id.etContactName).text = "Kim"
        pick(R.id.rvContacts, "Kim Ford")
        activity.click(R.id.btnAdd)
        at(R.id.nav_topic_notification_selected_contacts)
        back(R.id.nav_topic_notification_filters_contacts)
        back(R.id.nav_topic_notification_filters)

        // locations: all of Australia
        row(R.id.recyclerView, 3).performClick()
        at(R.id.nav_topic_notification_selected_locations)
        // Opens Australia's regions, where check-all selects every one of them.
        activity.click(R.id.australiaLoc)
        at(R.id.nav_topic_notification_regional_selected_locations)
        activity.click(R.id.tbCheckAll)
        back(R.id.nav_topic_notification_selected_locations)
        back(R.id.nav_topic_notification_filters)
        // This last Back leaves the changed filter list, so the outlet, contact and location
        // changes are all sent here.
        back(R.id.nav_topic_notification_settings)
        await { filters().get("stateTextList")?.asString?.isNotEmpty() == true }
        assertEquals("NSW,QLD,VIC", filters().get("stateTextList").asString) // each region in the order of its names
        // One more POST than before means the unchanged visit sent nothing and the three changes
        // went out together.
        assertEquals(before + 1, posts())
        assertEquals("Energy Daily", filters().getAsJsonArray("excludedSourceIdList")[0].asJsonObject.get("name").asString)
        assertEquals("Kim Ford", filters().getAsJsonArray("authorIdList")[0].asJsonObject.get("name").asString)
        // Only excluded outlets were set, so the included outlet list stays absent.
        assertNull(filters().get("sourceIdList"))

        // the contact removed is saved too
        activity.click(R.id.clEmailFiltersRow)
        at(R.id.nav_topic_notification_filters)
        row(R.id.recyclerView, 2).performClick()
        at(R.id.nav_topic_notification_filters_contacts)
        activity.click(R.id.selectedContact)
        at(R.id.nav_topic_notification_selected_contacts)
        // Tapping the only selected contact opens its removal sheet, which the next lines wait for
        // and confirm.
        row(R.id.contactListRecyclerView).performClick()
        await { activity.supportFragmentManager.findFragmentByTag("ContactRemoveBottomSheetDialog")?.view != null }
        activity.supportFragmentManager.findFragmentByTag("ContactRemoveBottomSheetDialog")!!.requireView()
            .findViewById<View>(R.id.removeOutletButton).performClick()
        back(R.id.nav_topic_notification_filters_contacts)
        back(R.id.nav_topic_notification_filters)
        back(R.id.nav_topic_notification_settings)
        // Removing the only contact leaves authorIdList absent, while the saved locations stay as
        // they were.
        await { filters().get("authorIdList") == null }
        assertEquals("NSW,QLD,VIC", filters().get("stateTextList").asString)
    }
}
