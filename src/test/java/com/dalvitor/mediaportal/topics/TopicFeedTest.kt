/*
 * Robolectric tests of a topic's news feed, driven the way a user would. Each test writes its own
 * topics into server.state, signs in, starts MainActivity on the topics tab and taps a row. It
 * then works through the NavHostFragment's primary fragment, bottom sheets found by tag and the
 * latest dialog. Checks read both the screen and what server.state recorded afterwards, such as
 * the media-coverage requests sent or the topics left after a delete. pick drives the
 * FilterBottomSheet that a filter pill opens.
 */
package com.dalvitor.mediaportal.topics

import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.filter.FilterBottomSheet
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.topics.TopicsFragment
import com.dalvitor.mediaportal.presentation.main.topics.feed.TopicFeedsFragment
import com.dalvitor.mediaportal.presentation.main.topics.notifications.TopicEmailNotificationSettingsFragment
import com.dalvitor.mediaportal.topiccreate.topics
import com.dalvitor.mediaportal.standin.Item
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.standin.objects
import com.dalvitor.mediaportal.standin.str
import com.dalvitor.mediaportal.standin.topicItems
import java.time.Duration
import java.time.Instant
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Taps [item] in the filter sheet that [pill] opens, and applies it. */
fun MainActivity.pick(pill: Int, item: FilterItem) {
    findViewById<View>(pill).performClick()
    // Clicking the pill only asks for the sheet. This block gives null until a FilterBottomSheet
    // is added under its tag and its dialog is showing, so the rows are never looked up in a
    // dialog that isn't visible yet.
    val sheet = await { (supportFragmentManager.findFragmentByTag("FilterBottomSheet") as? FilterBottomSheet)?.takeIf { it.dialog?.isShowing == true } }
    val rows = sheet.bottomSheetDialog.findViewById<RecyclerView>(R.id.filter_recycler_view)!!
    // The block measures the list with UNSPECIFIED specs and lays it out at 1080 by 4000 pixels
    // itself before scanning its attached children, so only options within that height can match.
    // A row is matched by its title text against getString(item.title), and if two rows share a
    // label the first one wins.
    await { rows.apply { measure(0, 0); layout(0, 0, 1080, 4000) }.let { (0 until it.childCount).map { i -> it.getChildAt(i) } }
        .firstOrNull { it.findViewById<TextView>(R.id.filter_option_title)?.text == getString(item.title) } }.performClick()
    sheet.bottomSheetDialog.findViewById<View>(R.id.apply_filter_button)!!.performClick()
    // The test expects Apply to remove the sheet. Waiting until it is no longer added keeps a
    // later pick from finding this old sheet under the same tag.
    awaitTrue { !sheet.isAdded }
}

@RunWith(RobolectricTestRunner::class)
class TopicFeedTest : StandInTest() {

    /**
     * This is a getter, so each use reads the user whose email is StandInServer.EMAIL from
     * server.state again. The !! stop the test at once if that user or its userId is absent.
     */
    private val me get() = server.state.user(StandInServer.EMAIL)!!.str("userId")!!

    /**
     * The visible destination is the primary fragment of the NavHostFragment's child manager, not
     * a fragment of the activity's own manager. It is null while no destination is primary, and
     * the as? casts in the callers turn that into a wait.
     */
    private fun MainActivity.screen() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    /** Signs in and opens the topics tab. */
    private fun openTopics(): MainActivity {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId runs the same selection as tapping the tab, so the bottom
        // navigation's listener moves to the topics screen.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_topics_screen
        return activity
    }

    /** The row of the topic [name] in the topics list, once it is shown. */
    private fun MainActivity.row(name: String): View = await {
        // The block gives null while the topics screen has no view or its list has no row with the
        // topic_name name yet. Measuring and laying out at 1080 by 4000 pixels makes the list bind
        // the rows that fit, so a topic placed below that height would never match.
        val list = (screen() as? TopicsFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            ?.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        list?.let { (0 until it.childCount).map { i -> it.getChildAt(i) } }
            ?.firstOrNull { it.findViewById<TextView>(R.id.topic_name)?.text == name }
    }

    /** Opens the topics tab and taps the row of the topic [name], as a user does. */
    private fun openFeed(name: String): Pair<MainActivity, TopicFeedsFragment> {
        val activity = openTopics()
        activity.row(name).performClick()
        // The row tap navigates, and the cast stays null until the feed is the primary
        // destination.
        val feed = await { activity.screen() as? TopicFeedsFragment }
        // the feed hides the action bar half a second after it resumes
        awaitTrue { activity.supportActionBar?.isShowing == false }
        return activity to feed
    }

    /** Taps [button] in the topic menu that the feed's header opens. */
    private fun TopicFeedsFragment.menu(button: Int) {
        requireView().findViewById<View>(R.id.feed_topic_menu).performClick()
        // The sheet is looked up in the activity's fragment manager, not the feed's child manager.
        // Its view is null until it is created, and button is an id inside it, such as
        // LEAVE_BUTTON.
        await { requireActivity().supportFragmentManager.findFragmentByTag("TopicsMenuOptionBottomSheet")?.view }.findViewById<View>(button).performClick()
    }

    /**
     * Each recorded request is matched by substring on the media-coverage path. Tests compare the
     * count before and after an action to see a reload, and read the last one to check what it
     * sent.
     */
    private fun coverageRequests() = server.state.requests.filter { "v1.0/topics/media-coverage" in it }

    /** A topic of the user's own, matching every item, or one shared with the user by another user. */
    private fun addTopic(name: String, shared: Boolean = false) = server.state.nextId().also { id ->
        server.state.topics[id] = server.state.topicDefaults(JsonParser.parseString(if (shared)
            """{"topicId":$id,"topicName":"$name","ownerId":"1002","topicShareDetails":[{"userId":$me,"isAdministrator":0}]}"""
        else """{"topicId":$id,"topicName":"$name","ownerId":"$me","topicGroupId":-1}""").asJsonObject)
    }

    /**
     * Opening a topic with at least 25 fresh items is checked through the whole flow: the first
     * page loads, the request names the topic, the header's pills get room, scrolling to the end
     * fetches more, and both the date pill and clear-all each send a new request.
     */
    @Test
    fun showsTheTopicsPagedItemsWithItsDatePillAndClearAll() {
        // more of today's items than a page of 20, a little older than the request's "now" (whole seconds)
        @Suppress("UNCHECKED_CAST")
        (server.state.items as MutableList<Item>).addAll((1..25).map { Item(id = 790_000L + it, type = server.state.items[0].type, headline = "Fresh story $it").apply { time = time.minusSeconds(2) } })
        val id = addTopic("Everything")
        val (activity, feed) = openFeed("Everything")
        // loadedCount counts the items the PagedList has actually loaded, whereas size can include
        // placeholders. Reaching 20 means the first page arrived.
        awaitTrue { (feed.newsFeedAdapter.currentList?.loadedCount ?: 0) >= 20 }
        // The id is expected as a quoted string inside the JSON, for example "topicIds":"42" for
        // id 42. An unquoted number would not match.
        assertTrue(coverageRequests().last().contains("\"topicIds\":\"$id\""))
        // the items end the skeleton and show their count; every filter pill takes room on a screen's width
        awaitTrue { feed.requireView().findViewById<View>(R.id.total_items_count_textview).visibility == View.VISIBLE }
        // The header is measured at exactly the display width with an unspecified height, as a
        // phone screen would give it. A measured width above zero then shows the pill row still
        // gets room beside the other header views.
        feed.requireView().findViewById<View>(R.id.topicHeaderLayout).measure(MeasureSpec.makeMeasureSpec(activity.resources.displayMetrics.widthPixels, MeasureSpec.EXACTLY), 0)
        assertTrue(feed.requireView().findViewById<View>(R.id.feed_filter_settings).measuredWidth > 0)
        // reaching the end of the list asks the server for the next page
        feed.newsFeedAdapter.currentList!!.let { it.loadAround(it.size - 1) }
        // loadAround on the last index is what binding the end of the list triggers in a
        // PagedList. Only a count above 20 proves the second page came back.
        awaitTrue { (feed.newsFeedAdapter.currentList?.loadedCount ?: 0) > 20 }

        // the date pill reloads the items with the date picked, clear-all with today again
        var before = coverageRequests().size
        // before is taken first so the wait can see the extra request that the new date range
        // sends.
        activity.pick(R.id.feed_date_filter, FilterItem.FILTER_ITEM_LAST_30_DAYS)
        awaitTrue { coverageRequests().size > before }
        // The pill is expected to show the picked item's displayName, while pick matches the
        // sheet's row by its title, so both string resources are involved.
        assertEquals(activity.getString(FilterItem.FILTER_ITEM_LAST_30_DAYS.displayName),
            feed.requireView().findViewById<TextView>(R.id.feed_date_filter).text.toString())
        before = coverageRequests().size
        // Only the number of requests is checked here, not which dates clear-all sends.
        feed.requireView().findViewById<View>(R.id.filter_newsfeed_clear_all).performClick()
        awaitTrue { coverageRequests().size > before }
    }

    /**
     * The same menu path runs twice. For the user's own topic it must remove the topic from
     * server.state. For a shared one it must keep the topic and only drop the user from
     * topicShareDetails.
     */
    @Test
    fun topicMenuDeletesAnOwnTopicAfterTypingDeleteAndLeavesASharedOne() {
        // LEAVE_BUTTON opens one dialog for both cases. typeDelete says whether that dialog holds
        // its delete button disabled until DELETE is typed, which the own topic needs and the
        // shared one does not.
        fun deleteFromMenu(name: String, typeDelete: Boolean) {
            val (activity, feed) = openFeed(name)
            // currentList becomes non-null once the adapter has its first PagedList, so the menu
            // is used on a loaded feed.
            awaitTrue { feed.newsFeedAdapter.currentList != null }
            feed.menu(R.id.LEAVE_BUTTON)
            // getLatestDialog is the dialog Robolectric saw shown most recently, so no other
            // dialog may open between the menu tap and this line.
            val dialog = ShadowDialog.getLatestDialog()
            val delete = dialog.findViewById<TextView>(R.id.buttonDelete)
            if (typeDelete) {
                assertFalse(delete.isEnabled)
                dialog.findViewById<EditText>(R.id.deleteTextInputEditText).setText("DELETE")
            }
            delete.performClick()
            // The assertions that follow read server.state only once the app is back on the topics
            // list.
            awaitTrue { activity.screen() is TopicsFragment }
        }
        val own = addTopic("Own feed topic")
        deleteFromMenu("Own feed topic", typeDelete = true)
        assertEquals(null, server.state.topics[own])

        val shared = addTopic("Shared feed topic", shared = true)
        deleteFromMenu("Shared feed topic", typeDelete = false)
        // The !! fails the test if the shared topic itself was removed, since leaving must keep
        // it.
        assertFalse(server.state.topics[shared]!!.objects("topicShareDetails").any { it.str("userId") == me })
    }

    @Test
    fun topicMenuStartsTheSelectionAndOpensTheTopicsNotificationSettings() {
        val id = addTopic("Menu topic")
        val (activity, feed) = openFeed("Menu topic")
        // Besides a non-empty list, the wait needs the topics() model's topicDetail to hold this
        // topic's id, so the menu is used only after that model has loaded this topic.
        awaitTrue { feed.newsFeedAdapter.currentList?.isNotEmpty() == true && activity.topics().topicDetail.value?.topicId == id }
        feed.menu(R.id.ADD_NEWSFEED_BUTTON)
        // actionMode stays null until ADD_NEWSFEED_BUTTON has started the selection mode.
        awaitTrue { feed.actionMode != null }
        // a chosen item keeps Save usable when the overflow opens
        await { feed.requireView().findViewById<RecyclerView>(R.id.rvNewsFeed).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
            .findViewHolderForAdapterPosition(1) }.itemView.findViewById<View>(R.id.itemContainer).performClick()
        // invalidate makes the action mode run its prepare step again, so Save's enabled state
        // reflects the item just tapped at adapter position 1.
        feed.actionMode!!.invalidate()
        assertTrue(feed.actionMode!!.menu.findItem(R.id.save_news_feed).isEnabled)
        // The mode is finished first, so the next menu tap starts from the plain feed.
        feed.actionMode!!.finish()
        feed.menu(R.id.EDIT_HOMEPAGE)
        awaitTrue { activity.screen() is TopicEmailNotificationSettingsFragment }
    }

    @Test
    fun topicRowShowsItsNewItemBadge() {
        val id = addTopic("Fresh items")
        val dayAgo = Instant.now().minus(Duration.ofDays(1))
        // topicItems gives the items this stored topic matches, and only those newer than dayAgo
        // are counted. For example, 3 such items mean the badge must read "3".
        val fresh = topicItems(server.state, server.state.topics[id]!!).count { it.time.isAfter(dayAgo) }
        val activity = openTopics()
        // a topic never opened counts the items of the last day
        fun badge() = activity.row("Fresh items").findViewById<TextView>(R.id.tvNewFeeds)
        // badge() finds the row afresh on every call instead of keeping one view.
        awaitTrue { badge().visibility == View.VISIBLE }
        assertEquals(fresh.toString(), badge().text.toString())
    }
}
