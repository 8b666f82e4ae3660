/*
 * Tests the items screen of the first saved search: loading, filters, selection mode and the
 * custom date range. Every change goes through reload. It counts the get-saved-search-data
 * requests, runs the action, waits for a new request, then waits until the list and total match
 * what expected computes from the server data for that request's body. pick and row drive
 * FilterBottomSheet by row title, scrolling because rows are recycled. first keeps the opening
 * request so that later requests can be compared with the defaults.
 */
package com.dalvitor.mediaportal.feeds

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.topics.ui.CustomDateRangeDialog
import java.util.Calendar
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedTileAdapter
import app.feed3.NewsFeedAdapter
import app.storage.ReportDatabase
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.feed.newsFeed.NewsFeedFragment
import com.dalvitor.mediaportal.presentation.main.filter.FilterBottomSheet
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.standin.ids
import com.dalvitor.mediaportal.standin.inRange
import com.dalvitor.mediaportal.standin.matches
import com.dalvitor.mediaportal.standin.ofTypes
import com.dalvitor.mediaportal.standin.parseTime
import com.dalvitor.mediaportal.standin.str
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The feed items of one saved search ("Solar and energy"), opened from its tile on the Feeds tab. */
@RunWith(RobolectricTestRunner::class)
class FeedItemsTest : StandInTest() {

    /**
     * Set by openFeed; it is lateinit, so a test must call openFeed before reading it.
     */
    private lateinit var first: JsonObject

    /** Opens the first tile's items; [first] is their request. */
    private fun openFeed(): MainActivity {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedTileFragment
        val tiles = await { activity.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter as FeedTileAdapter).getFeedTiles().isNotEmpty() } }
        // Waits for layout so that a view holder exists at position 0 when it is clicked.
        awaitTrue { !tiles.isLayoutRequested }
        first = activity.reload { tiles.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        return activity
    }

    /**
     * as? yields null while the nav host shows a different fragment.
     */
    private fun MainActivity.fragment() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as? NewsFeedFragment
    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.rvNewsFeed)
    /**
     * orEmpty treats a missing current list as empty, so comparisons never meet null.
     */
    private fun MainActivity.shown() = (list().adapter as NewsFeedAdapter).currentList.orEmpty().map { it.mediaItemId }
    private fun MainActivity.total() = findViewById<TextView>(R.id.total_items_count_textview).text.toString()

    /** The bodies of the requests for the feed's items, oldest first. */
    private fun requests() = synchronized(server.state) { server.state.requests.filter { "get-saved-search-data" in it } }
        .map { JsonParser.parseString(it.substringAfter(' ').substringAfter(' ')).asJsonObject }

    /** What the server holds for that request: the feed's items in its dates and media types, newest first. */
    private fun expected(r: JsonObject): List<String> {
        // Items are narrowed to the signed-in user's briefs, to text matching "solar OR energy"
        // and to the request's media types, then to its date range. Ids are mapped to strings so
        // the list compares directly with shown().
        val briefs = server.state.user(StandInServer.EMAIL)!!.getAsJsonArray("briefs").map { it.asInt }
        return server.state.items.filter { it.brief in briefs && matches("solar OR energy", it.text) && ofTypes(it, ids(r.str("media_type_ids"))) }
            .filter { inRange(it, r.str("from_date"), r.str("to_date")) }.sortedByDescending { it.time }.map { it.id.toString() }
    }

    /** Runs [action], waits for the request it makes and for the list to show what the server answers to it. */
    private fun MainActivity.reload(action: () -> Unit): JsonObject {
        // The count is taken before the action, so an earlier request is not mistaken for this
        // one, and last() is the request the action caused.
        val before = requests().size
        action()
        awaitTrue { requests().size > before }
        val r = requests().last()
        // The loading skeleton goes once the list has settled (a loaded list keeps it 400 ms longer).
        awaitTrue { shown() == expected(r) && total() == "${expected(r).size}" && findViewById<View>(R.id.skeletonLoaderLayout).visibility == View.GONE }
        return r
    }

    /** Opens the filter sheet with [button]. */
    private fun MainActivity.sheet(button: Int): FilterBottomSheet {
        // The sheet must be attached under its tag and showing before it is returned.
        findViewById<View>(button).performClick()
        return await { (supportFragmentManager.findFragmentByTag("FilterBottomSheet") as? FilterBottomSheet)?.takeIf { it.dialog?.isShowing == true } }
    }

    /** The sheet's row titled [title], found again after each tap (the rows are rebuilt). */
    private fun FilterBottomSheet.row(title: String): View {
        val rows = bottomSheetDialog.findViewById<RecyclerView>(R.id.filter_recycler_view)!!
        // Up to 20 tries: each waits for layout, searches the attached children and scrolls 150 px
        // if the row is absent, which reaches rows below the visible part. After 20 misses the
        // test fails, naming the title.
        repeat(20) {
            awaitTrue { !rows.isLayoutRequested }
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.filter_option_title)?.text?.toString() == title }?.let { return it }
            rows.scrollBy(0, 150)
        }
        throw AssertionError("no row $title")
    }

    /** Taps the rows of [items] in the sheet of [button] and applies. */
    private fun MainActivity.pick(button: Int, vararg items: FilterItem) {
        val sheet = sheet(button)
        // Each row is looked up again before its tap, because a tap rebuilds the rows.
        items.forEach { sheet.row(getString(it.title)).performClick() }
        // Looking up the last row again waits for the rows to settle after the final tap before
        // Apply is pressed.
        sheet.row(getString(items.last().title))
        sheet.bottomSheetDialog.findViewById<View>(R.id.apply_filter_button)!!.performClick()
        // isAdded turns false once the sheet is dismissed, so the next step sees the filter
        // applied.
        awaitTrue { !sheet.isAdded }
    }

    @Test
    fun showsTheItemsWithTheirTotalAndReloadsWithEachFilter() {
        val activity = openFeed()
        // The opening request is for saved search ss-1.
        assertEquals("ss-1", first.str("saved_search_id"))

        val month = activity.reload { activity.pick(R.id.dateFilterButton, FilterItem.FILTER_ITEM_LAST_30_DAYS) }
        // from_date must lie 29 to 31 whole days before now.
        assertTrue(Duration.between(parseTime(month.str("from_date")), Instant.now()).toDays() in 29L..31L)
        // The server holds 11 matching items in that range.
        assertEquals(11, activity.shown().size)
        // every row shows its time, whatever its media type; every filter button of the bar shows
        val list = activity.list()
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvTimeStamp) }
            .forEach { assertTrue(it.isShown && it.text.isNotBlank()) }
        // A non-zero width shows the search button was laid out in the filter bar.
        assertTrue(activity.findViewById<View>(R.id.searchButtonView).width > 0)

        val tv = activity.reload { activity.pick(R.id.mediaFilterButton, FilterItem.FILTER_MEDIA_TYPE_F_TV) }
        // The TV filter alone sends media_type_ids "1".
        assertEquals("1", tv.str("media_type_ids"))
        // The date filter carries over: the first ten characters of from_date, the date part, stay
        // the same.
        assertEquals(month.str("from_date")!!.take(10), tv.str("from_date")!!.take(10))

        // A type the feed has no items of: the empty state.
        val forum = activity.reload { activity.pick(R.id.mediaFilterButton, FilterItem.FILTER_MEDIA_TYPE_F_TV, FilterItem.FILTER_MEDIA_TYPE_F_FORUM) }
        // The TV and forum filters together send "11", and the server has no items for that.
        assertEquals("11", forum.str("media_type_ids"))
        awaitTrue { activity.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), activity.shown())

        // Reset all: every media type and today's items again.
        val reset = activity.reload { activity.findViewById<View>(R.id.resetAllOptionsButton).performClick() }
        // Reset brings both media_type_ids and from_date back to the opening request's values.
        assertEquals(first.str("media_type_ids"), reset.str("media_type_ids"))
        assertEquals(first.str("from_date"), reset.str("from_date"))
    }

    @Test
    fun selectionModeSharesSavesAndUnsavesTheChosenItems() {
        val activity = openFeed()
        activity.reload { activity.pick(R.id.dateFilterButton, FilterItem.FILTER_ITEM_LAST_30_DAYS) }
        val fragment = activity.fragment()!!
        shadowOf(activity).clickMenuItem(R.id.select)
        awaitTrue { fragment.actionMode != null }
        fun row() = activity.list().findViewHolderForAdapterPosition(0)!!.itemView
        row().findViewById<View>(R.id.checkBox).performClick()  // ticking the box selects, as tapping the row does
        val id = activity.shown()[0]
        awaitTrue { fragment.newsFeedAdapter.selectedItemsView.keys.size == 1 }

        val mode = fragment.actionMode!!
        // The action mode title shows the number of selected items.
        assertEquals("1", mode.title.toString())
        assertTrue(mode.menu.findItem(R.id.share_news_feed).isEnabled)
        // select_export starts a chooser for a result. Its EXTRA_INTENT is the share intent, whose
        // text must include the selected item's headline.
        fragment.onActionItemClicked(mode, mode.menu.findItem(R.id.select_export))
        val share = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(fragment.newsFeedAdapter.selectedItemsView.values.first().headline!!))

        val reports = ReportDatabase(RuntimeEnvironment.getApplication())
        // subscribeOn(Schedulers.io()) runs the database query off the main thread, and
        // blockingGet waits for its result.
        fun saved() = id in reports.getMediaItemIds().subscribeOn(Schedulers.io()).blockingGet()
        // the saved badge follows at once, without a reload
        fun badge() = row().findViewById<View>(R.id.ivSavedBadge).visibility
        fragment.onActionItemClicked(mode, mode.menu.findItem(R.id.save_news_feed))
        // Saving makes the badge VISIBLE; unsaving makes it INVISIBLE, not GONE.
        awaitTrue { saved() && badge() == View.VISIBLE }
        fragment.onActionItemClicked(mode, mode.menu.findItem(R.id.unsave_news_feed))
        awaitTrue { !saved() && badge() == View.INVISIBLE }
    }

    @Test
    fun aCustomDateRangeKeepsToTheLastTwelveMonthsAndStartsBeforeItEnds() {
        val activity = openFeed()
        activity.sheet(R.id.dateFilterButton).row(activity.getString(R.string.custom_date_range)).performClick()
        val dialog = await { activity.supportFragmentManager.findFragmentByTag("custom_date_range_dialog") as? CustomDateRangeDialog }
        awaitTrue { dialog.view != null }
        // Clicks the field so the dialog knows which date is being set, then delivers the date as
        // the picker's onDateSet would. Calendar months are zero-based, as onDateSet expects. idle
        // runs the posted main-thread work, such as showing an error dialog.
        fun set(field: Int, daysAgo: Int) {
            dialog.requireView().findViewById<View>(field).performClick()
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
            dialog.onDateSet(null, day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Reads the message of the most recently shown dialog, the error alert.
        fun message() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        fun apply() = dialog.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_apply, 0)

        set(R.id.start_date, 400)
        // A start date 400 days back is past the twelve-month limit and is rejected immediately.
        assertEquals(activity.getString(R.string.error_custom_date_range_start_time_before_min_date), message())
        set(R.id.start_date, 20)
        set(R.id.end_date, 25)
        // Start 20 days ago and end 25 days ago puts the end before the start, so Apply shows the
        // range error and leaves the dialog open.
        apply()
        assertEquals(activity.getString(R.string.error_custom_date_range), message())
        assertTrue(dialog.isAdded)

        set(R.id.end_date, 10)
        // Start 20 days ago and end 10 days ago is valid, so Apply sends a new request.
        val range = activity.reload { apply() }
        // from_date lies 19 to 20 whole days back and to_date 9 to 10, matching the two dates
        // picked.
        assertTrue(Duration.between(parseTime(range.str("from_date")), Instant.now()).toDays() in 19L..20L)
        assertTrue(Duration.between(parseTime(range.str("to_date")), Instant.now()).toDays() in 9L..10L)
    }
}
