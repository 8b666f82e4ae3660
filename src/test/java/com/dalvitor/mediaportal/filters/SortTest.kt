/*
 * Tests the sort sheet. It checks that picking a field and a direction stores them and notifies
 * the listener, that each field has a distinct request name, and that topic feeds send the chosen
 * sort to the server. dialog waits for a DialogFragment with a given tag to be showing and returns
 * its Dialog. tap then finds a row in that dialog's sort list by its text. The sheet, tagged
 * SortFragment, opens pickers tagged SortOptionFragment for the field and SortOptionFragment2 for
 * the direction, and its value labels update after each pick. The request checks scan the server's
 * recorded media-coverage requests for JSON fragments, starting after a saved count.
 */
package com.dalvitor.mediaportal.filters

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.report3.BaseNewsFeedFragment
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.filter.my_filter.MyFilterFragment
import com.dalvitor.mediaportal.presentation.main.topicFeed.FeedFragment
import com.dalvitor.mediaportal.presentation.main.topics.TopicsFragment
import com.dalvitor.mediaportal.presentation.main.topics.feed.TopicFeedsFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SortTest : StandInTest() {

    /**
     * Polls until the fragment is added and its dialog is actually showing, because showing a
     * DialogFragment does not complete at once.
     */
    private fun MainActivity.dialog(tag: String) =
        await { (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.takeIf { it.dialog?.isShowing == true } }.dialog!!

    /** Taps the row of the sort list [tag] that reads [text]. */
    private fun MainActivity.tap(tag: String, text: String) {
        // The list must be laid out with rows before it is searched. Unlike pick, tap does not
        // scroll, so the row must be among the first rows laid out.
        val rows = dialog(tag).findViewById<RecyclerView>(R.id.sortRecyclerView)!!
        awaitTrue { !rows.isLayoutRequested && rows.childCount > 0 }
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.sortNameTextView).text.toString() == text }.performClick()
    }

    @Test
    fun theChosenFieldAndDirectionAreStoredAndTheFeedIsTold() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Counts onApplySort calls, so the test can check that Apply notifies the listener exactly
        // once.
        var applied = 0
        val feed = object : SortFragment.OnApplySortListener { override fun onApplySort() { applied++ } }
        activity.showSortSheet(false, true, feed)
        val sheet = activity.dialog("SortFragment")
        // A fresh sheet shows Date as the field.
        assertEquals(activity.getString(R.string.date), sheet.findViewById<TextView>(R.id.sort_by_value)!!.text.toString())

        sheet.findViewById<View>(R.id.sort_by_row)!!.performClick()
        activity.tap("SortOptionFragment", activity.getString(R.string.media_outlet))
        // The sheet's field label updates as soon as the picker row is tapped.
        assertEquals(activity.getString(R.string.media_outlet), sheet.findViewById<TextView>(R.id.sort_by_value)!!.text.toString())
        // The direction label depends on the field, so it is worked out for MEDIA_OUTLET.
        val descending = SortOption.SortOrder.DESCENDING.getDisplayName2(activity, SortOption.MEDIA_OUTLET)
        sheet.findViewById<View>(R.id.sort_order_row)!!.performClick()
        activity.tap("SortOptionFragment2", descending)
        assertEquals(descending, sheet.findViewById<TextView>(R.id.sort_order_value)!!.text.toString())

        sheet.findViewById<View>(R.id.sort_apply_button)!!.performClick()
        assertEquals(1, applied)
        // Apply stores the choice in preferences, with the descending outlet order held as false.
        assertEquals(SortSelection(SortOption.MEDIA_OUTLET, false), PreferenceStore(RuntimeEnvironment.getApplication()).getSortOption())

        // The next sheet starts from the stored choice.
        activity.showSortSheet(false, true, feed)
        // Waits until the new sheet has been added before reading its labels.
        awaitTrue { activity.supportFragmentManager.findFragmentByTag("SortFragment")?.isAdded == true }
        // The reopened sheet starts from the stored direction.
        assertEquals(descending, activity.dialog("SortFragment").findViewById<TextView>(R.id.sort_order_value)!!.text.toString())
    }

    /** Each field is requested under its own name, on both screens. */
    @Test
    fun eachSortFieldHasItsOwnRequestName() {
        for (findScreen in listOf(false, true))
            // The set shrinks if two options share a name, so equal sizes prove every request
            // value is distinct for that screen flag.
            assertEquals(SortOption.values().size, SortOption.values().map { it.getRequestValue(findScreen) }.toSet().size)
    }

    /** The sort picked in the sheet of each topic feed reaches its media-coverage requests, and stays after a refresh. */
    @Test
    fun theChosenSortReachesTheTopicFeedsRequests() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun screen() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment
        // Reads the log under the server state's lock, because requests may be recorded while it
        // is read.
        fun coverage() = synchronized(server.state) { server.state.requests.filter { "v1.0/topics/media-coverage" in it } }
        fun sortByOutlet(feed: BaseNewsFeedFragment, button: Int) {
            // Waits for the first page to arrive before the sort button is used.
            awaitTrue { feed.newsFeedAdapter.currentList != null }
            feed.requireView().findViewById<View>(button).performClick()
            activity.dialog("SortFragment").findViewById<View>(R.id.sort_by_row)!!.performClick()
            activity.tap("SortOptionFragment", activity.getString(R.string.media_outlet))
            // The saved count limits the check to requests sent after Apply, which must carry
            // "order":true and sortBy sourceName.
            var before = coverage().size
            activity.dialog("SortFragment").findViewById<View>(R.id.sort_apply_button)!!.performClick()
            awaitTrue { coverage().drop(before).any { "\"order\":true" in it && "\"sortBy\":\"sourceName\"" in it } }
            before = coverage().size
            // The count is taken again, so only the refresh's request is checked for the kept
            // sortBy.
            feed.onRefreshRequested()
            awaitTrue { coverage().drop(before).any { "\"sortBy\":\"sourceName\"" in it } }
        }
        // the all-topics feed
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedFragment
        // The all-topics feed opens its sort sheet from feed_filter_sort.
        sortByOutlet(await { screen() as? FeedFragment }, R.id.feed_filter_sort)
        // a topic's feed, opened from its row on the topics tab
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_topics_screen
        // The topics list is measured and laid out by hand inside await so that its rows exist as
        // children. await retries until the "Energy transition" row appears, and that row is then
        // tapped.
        await {
            (screen() as? TopicsFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
                ?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }?.firstOrNull { it.findViewById<TextView>(R.id.topic_name)?.text == "Energy transition" }
        }.performClick()
        val topicFeed = await { screen() as? TopicFeedsFragment }
        // A topic's feed opens its sort sheet from a different button, feed_sort_option.
        sortByOutlet(topicFeed, R.id.feed_sort_option)
        // its all filters: the "Sort by" chosen there reaches the topic feed's request too
        topicFeed.requireView().findViewById<View>(R.id.feed_filter_settings).performClick()
        // Waits for the all-filters screen opened from the topic feed.
        await { (screen() as? MyFilterFragment)?.view }
        // Uses the pick helper from AllFiltersTest in the same package to choose Media type as the
        // field.
        activity.pick(R.id.filterSortBy, R.id.sortRecyclerView, R.id.sortNameTextView, SortOption.MEDIA_TYPE.getDisplayName(activity))
        val before = coverage().size
        activity.findViewById<View>(R.id.bApply).performClick()
        // The field chosen on the all-filters screen must appear as sortBy mediaTypeName in a
        // later topic feed request.
        awaitTrue { coverage().drop(before).any { "\"sortBy\":\"mediaTypeName\"" in it } }
    }
}
