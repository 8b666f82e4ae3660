package com.dalvitor.mediaportal.topiccreate

import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.topics.TopicViewModel
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.topics.TopicOrderAdapter
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.topics.create.shareduser.TopicCreateShareAddTeamMemberFragment
import com.dalvitor.mediaportal.standin.objects
import com.dalvitor.mediaportal.standin.str
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Signs in, opens the topics tab and waits for its topics. */
fun StandInTest.openTopics(): MainActivity {
    signIn()
    PreferenceStore(RuntimeEnvironment.getApplication()).resetCreateTopic() // as the splash screen does at start
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_topics_screen
    // Navigation alone does not load data, so callers get the activity only after the topic list
    // has arrived.
    awaitTrue { activity.topics().topicsList.value.orEmpty().isNotEmpty() }
    return activity
}

/**
 * With the activity as owner, this returns the same view model the screens use, so tests can read
 * and drive the state the UI shows.
 */
fun MainActivity.topics() = ViewModelProvider(this, viewModelFactory).get(TopicViewModel::class.java)

/**
 * The primary navigation fragment of the nav host is the destination currently shown, so this
 * always reflects the latest navigation.
 */
fun MainActivity.screen(): Fragment = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
    .childFragmentManager.primaryNavigationFragment!!
/** Taps the view [id] after a second (throttled buttons take one tap in 700 ms) and runs what it started. */
fun MainActivity.click(id: Int) {
    // Advancing the clock by a second first means a tap right after an earlier one is not
    // swallowed by the 700 ms throttle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps row [index] of the list [id] on the current screen. */
fun MainActivity.tapRow(id: Int, index: Int) {
    // Under Robolectric the list has no real window, so it is measured and laid out at a fixed
    // 1080 by 4000 size to create its rows; index counts the rows laid out, not adapter positions.
    val list = screen().requireView().findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
    list.getChildAt(index).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Types [text] into the keyword (or search text) [dialog] and taps its done item. */
fun enterKeyword(text: String, dialog: android.app.Dialog = ShadowDialog.getLatestDialog()) {
    dialog.findViewById<EditText>(R.id.keywordEditText).setText(text)
    // The done item is fired through the toolbar menu, the same path a tap on it takes; advancing
    // one second lets validation and any throttle finish.
    dialog.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_topic_keyword_done, 0)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/** From a visibility step: shared, "share with others", picks [name] from the delivery users and comes back. */
fun MainActivity.shareWith(name: String) {
    click(R.id.sharedToOthers)
    // With the elvis operator binding tighter than the comparison, a missing screen or adapter
    // counts as 0 suggestions, so the wait continues until the delivery users have loaded.
    awaitTrue { (screen() as? TopicCreateShareAddTeamMemberFragment)?.view?.findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName)
        ?.adapter?.count ?: 0 > 0 }
    val input = screen().requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName)
    // first throws if no suggestion has that display name, which fails the test at the lookup
    // instead of later.
    val row = (0 until input.adapter.count).first { (input.adapter.getItem(it) as com.dalvitor.mediaportal.data.network.models.DeliveryUser).displayName == name }
    // The adapter builds a fresh row view for the match, and that view is clicked in place of a
    // tap in a drop-down.
    input.adapter.getView(row, null, input.parent as android.view.ViewGroup).performClick()
    click(R.id.buttonDone)
    // Back leaves the share screen and returns to the visibility step that opened it.
    onBackPressed()
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class CreateTopicTest : StandInTest() {

    @Test
    fun theWizardCreatesASharedTopicWithAValidatedKeyword() {
        val activity = openTopics()
        activity.click(R.id.fabCreateTopic)

        activity.click(R.id.tvTypeAutomated)
        // Next is pressed only after choosing the automated type, so the name step that follows is
        // the one that checks names.
        activity.click(R.id.buttonNext)
        val name = activity.findViewById<EditText>(R.id.topicNameTextInputEditText)
        name.setText("Rail projects")
        assertFalse(activity.findViewById<View>(R.id.buttonNext).isEnabled)
        name.setText("Harbour works")
        assertTrue(activity.findViewById<View>(R.id.buttonNext).isEnabled)
        activity.click(R.id.buttonNext)

        activity.click(R.id.tvUserShared)
        activity.shareWith("Chloe Analyst")
        // One picked user gives the singular label "1 team member".
        assertEquals("1 team member", activity.findViewById<TextView>(R.id.tvUserSharedValue).text.toString())
        activity.click(R.id.buttonNext)

        activity.click(R.id.keyword_container)
        val keyword = ShadowDialog.getLatestDialog()
        // The bracket is left open on purpose: the keyword dialog answers with an alert naming the
        // error, and it stays open, so the same dialog is used again below.
        enterKeyword("(harbour AND port", keyword)
        awaitTrue { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        assertEquals("An opening bracket is not closed",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        enterKeyword("harbour AND port", keyword)
        awaitTrue { activity.findViewById<TextView>(R.id.tvKeyword).text.toString() == "harbour AND port" }

        // filters: the first media type
        activity.click(R.id.llFilter)
        // Row 0 of the filter categories, then row 0 of that category's options; the expected
        // value is read from the view model's first media type, so the test does not depend on its
        // name.
        activity.tapRow(R.id.filtersList, 0)
        activity.tapRow(R.id.filter_recycler_view, 0)
        val mediaType = activity.topics().getAllMediaTypes()[0].value.toString()
        // Two backs leave the option list and then the category list, returning to the wizard step
        // that holds Next.
        repeat(2) { activity.onBackPressed(); shadowOf(Looper.getMainLooper()).idle() }

        activity.click(R.id.buttonNext)
        // Saving is asynchronous, so the test polls the state the server keeps for a topic with
        // the new name before reading its fields.
        awaitTrue { server.state.topics.values.any { it.str("topicName") == "Harbour works" } }
        val topic = server.state.topics.values.first { it.str("topicName") == "Harbour works" }
        assertEquals("harbour AND port", topic.str("searchText"))
        assertEquals(mediaType, topic.str("mediaTypeIdList"))
        // The share goes out as the picked user's id, so a single entry with "1003" is expected.
        assertEquals(listOf("1003"), topic.objects("topicShareDetails").map { it.str("userId") })
        // back on the topics tab, which shows the new topic
        awaitTrue { activity.findViewById<View>(R.id.fabCreateTopic) != null }
        // The tab's list adapter is read until its topic order holds the new label, proving the
        // list was refreshed after saving.
        awaitTrue { (activity.screen().view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? TopicOrderAdapter)
            ?.topicOrder.orEmpty().any { it.label == "Harbour works" } }
    }
}
