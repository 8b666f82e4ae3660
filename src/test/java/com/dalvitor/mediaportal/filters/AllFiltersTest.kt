/*
 * Tests the all-filters screen (MyFilterFragment), reached from a saved search's item list, and
 * the view models behind it. The top-level pick helper drives one filter row at a time: it opens
 * the row's list, finds an entry by its text and taps it, then navigates back and waits for the
 * filter screen to return. requests parses the JSON body of every recorded saved-search data
 * request. reload captures only the request a given action causes, so each step of the first test
 * can compare fields of specific requests. The second test calls the view models directly, without
 * views, and resets the shared filter state it touches.
 */
package com.dalvitor.mediaportal.filters

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.feed2.FeedTileAdapter
import app.filter.DateFilterViewModel
import app.util.daysAgoIso
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.feed.newsFeed.NewsFeedFragment
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.my_filter.MyFilterFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import com.dalvitor.mediaportal.standin.parseTime
import com.dalvitor.mediaportal.standin.str
import com.dalvitor.mediaportal.topics.pick
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import java.time.Instant
import java.util.Date
import filter.FilterViewModel as AllFiltersViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** On the all-filters screen: opens [row], taps the entry reading [text] in its list and goes back. */
fun MainActivity.pick(row: Int, list: Int, title: Int, text: String) {
    // Opening the row navigates to a sub-list, and await returns once that list has at least one
    // child.
    findViewById<View>(row).performClick()
    val rows = await { findViewById<RecyclerView>(list)?.takeIf { it.childCount > 0 } }
    // Only laid-out children exist. The loop therefore scans the visible rows, scrolls down when
    // the entry is not among them, and fails through assertTrue once the list cannot scroll any
    // further.
    while (true) {
        // The layout must settle after each scroll so that getChildAt reflects the new position.
        awaitTrue { !rows.isLayoutRequested }
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(title).text.toString() == text }
        if (row != null) { row.performClick(); break }
        assertTrue(rows.canScrollVertically(1))
        rows.scrollBy(0, 150)
    }
    // Navigating up returns to the filter screen, which keeps the choice just made.
    findNavController(R.id.nav_host_fragment).navigateUp()
    // Returns only when MyFilterFragment is the primary fragment again and has a view, so the next
    // pick can find its rows.
    await { (supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as? MyFilterFragment)?.view }
}

/** All filters, opened from the items of a saved search with their search button. */
@RunWith(RobolectricTestRunner::class)
class AllFiltersTest : StandInTest() {

    /** The bodies of the requests for the feed's items, oldest first. */
    private fun requests() = synchronized(server.state) { server.state.requests.filter { "get-saved-search-data" in it } }
        .map { JsonParser.parseString(it.substringAfter(' ').substringAfter(' ')).asJsonObject }

    /**
     * The current destination is read through the nav host's child fragment manager, which is
     * where navigation places its fragments.
     */
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment

    /** Runs [action] and returns the feed request it makes. */
    private fun reload(action: () -> Unit): JsonObject {
        // Counting beforehand means the wait ends only once the action has produced a request. The
        // newest request is then returned.
        val before = requests().size
        action()
        awaitTrue { requests().size > before }
        return requests().last()
    }

    private fun MainActivity.allFilters(): MyFilterFragment {
        findViewById<View>(R.id.searchButtonView).performClick()
        return await { (screen() as? MyFilterFragment)?.takeIf { it.view != null } }
    }

    /**
     * Returns null while the subtitle is hidden, so a cleared filter can be checked with
     * assertNull.
     */
    private fun MainActivity.subtitle(row: Int) =
        findViewById<View>(row).findViewById<TextView>(R.id.subTitleTextView).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun theChosenFiltersReloadTheFeedAndClearResetsThem() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedTileFragment
        val tiles = await { activity.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter as FeedTileAdapter).getFeedTiles().isNotEmpty() } }
        // Waits for layout to settle so that the view holder at position 0 exists.
        awaitTrue { !tiles.isLayoutRequested }
        // Opening the first tile records its request as the baseline the Clear step compares
        // against.
        val first = reload { tiles.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        // The feed fragment is kept so its view model can be checked after Apply.
        val feed = await { activity.screen() as? NewsFeedFragment }

        activity.allFilters()
        val tv = activity.getString(R.string.media_type_tv)
        activity.pick(R.id.filterMediaType, R.id.mediaTypeRecyclerView, R.id.filter_option_title, tv)
        val month = activity.getString(FilterItem.FILTER_ITEM_LAST_30_DAYS.displayName)
        activity.pick(R.id.filterDateRange, R.id.dateRecyclerView, R.id.filter_option_title, month)
        activity.pick(R.id.filterSortBy, R.id.sortRecyclerView, R.id.sortNameTextView, activity.getString(R.string.media_outlet))
        // The direction's label depends on the field, so it is worked out for MEDIA_OUTLET, the
        // field just picked.
        val zToA = SortOption.SortOrder.DESCENDING.getDisplayName2(activity, SortOption.MEDIA_OUTLET)
        activity.pick(R.id.filterOrder, R.id.rvSortOrders, R.id.filter_option_title, zToA)
        activity.pick(R.id.filterSentiment, R.id.rvSentiments, R.id.filter_option_title, Sentiment.POSITIVE.apiValue)
        // One media type chosen gives the quantity string for a count of 1.
        assertEquals(activity.resources.getQuantityString(R.plurals.media_type_subtitle, 1, 1), activity.subtitle(R.id.filterMediaType))
        assertEquals(month, activity.subtitle(R.id.filterDateRange))
        assertEquals(zToA, activity.subtitle(R.id.filterOrder))

        val applied = reload { activity.findViewById<View>(R.id.bApply).performClick() }
        // Choosing TV alone sends media_type_ids "1".
        assertEquals("1", applied.str("media_type_ids"))
        // The 30-day range is checked loosely, as 29 to 31 whole days before now, so the exact
        // moment of the click cannot break it.
        assertTrue(Duration.between(parseTime(applied.str("from_date")), Instant.now()).toDays() in 29L..31L)
        // Apply returns to the news feed and keeps the first tile's title in the action bar.
        assertTrue(activity.screen() is NewsFeedFragment)
        assertEquals((tiles.adapter as FeedTileAdapter).getFeedTiles()[0].title, activity.supportActionBar!!.title.toString())
        // The descending outlet order is held as SortSelection(MEDIA_OUTLET, false).
        assertEquals(SortSelection(SortOption.MEDIA_OUTLET, false), feed.viewModel.topicSortOption.value)
        assertEquals(listOf(Sentiment.POSITIVE), feed.viewModel.currentFilterValue().selectedSentiments)

        // Clear: the choices go and the feed's own defaults come back.
        activity.allFilters()
        // The applied date choice is still shown when the screen is reopened.
        assertEquals(month, activity.subtitle(R.id.filterDateRange))
        shadowOf(activity).clickMenuItem(R.id.clear)
        assertNull(activity.subtitle(R.id.filterMediaType))
        assertNull(activity.subtitle(R.id.filterDateRange))
        assertNull(activity.subtitle(R.id.filterSentiment))
        val cleared = reload { activity.findViewById<View>(R.id.bApply).performClick() }
        // After Clear, the media types match those of the first request again.
        assertEquals(first.str("media_type_ids"), cleared.str("media_type_ids"))
        // today's items (the first request may still carry a date another list left in the shared filter)
        assertEquals(daysAgoIso(0), cleared.str("from_date"))

        // The list's own date pill, then all filters: the screen opens on the list's filters and Apply unchanged keeps them.
        val own = reload { activity.pick(R.id.dateFilterButton, FilterItem.FILTER_ITEM_LAST_30_DAYS) }
        activity.allFilters()
        assertEquals(month, activity.subtitle(R.id.filterDateRange))
        val kept = reload { activity.findViewById<View>(R.id.bApply).performClick() }
        assertEquals(own.str("media_type_ids"), kept.str("media_type_ids"))
        // Only the first 10 characters of the ISO string, the date part, are compared, since the
        // time of day can differ between the two requests.
        assertEquals(own.str("from_date")!!.take(10), kept.str("from_date")!!.take(10))
    }

    /** The media types' "all" entry follows the types; Apply writes the search's own filters, and nothing without a screen. */
    @Test
    fun theAllEntryFollowsTheTypesAndApplyWritesTheScreensOwnFilters() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The factory is borrowed from the first BaseFragment shown, so the filter view model gets
        // the dependencies the app gives it.
        val factory = await { activity.screen() as? BaseFragment }.viewModelFactory
        val types = ViewModelProvider(activity, factory)[app.filter.ui.FilterViewModel::class.java]
        // The screen must be set before loadFilterItems, because it chooses which shared option
        // list the items come from.
        types.setScreen("FEED_SCREEN")
        FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE.reset()  // the media types are shared by the whole run
        types.loadFilterItems()
        val items = types.items.value!!.peekContent()
        // Every entry except the first, the "all" entry, is selected; the "all" entry must then
        // turn on by itself.
        items.drop(1).forEach { types.toggleFilterItem(it) }
        types.updateTitle()
        assertTrue(items[0].isSelected)
        assertEquals("All Media Types", types.title.value)
        // Toggling the "all" entry off clears every type and the selected list.
        types.toggleFilterItem(items[0])
        assertTrue(types.selectedList.value!!.isEmpty() && items.none { it.isSelected })

        val all = AllFiltersViewModel()
        // With no source screen set, applyFilters returns null.
        assertNull(all.applyFilters())
        all.setSourceScreen("FIND_SCREEN")
        all.selectFilterItems(arrayListOf(FilterItem.FILTER_MEDIA_TYPE_TV))
        all.setSelectedFilterItem(FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE)
        // Two fixed instants, the second later than the first, used as the custom range's start
        // and end.
        val (start, end) = Date(1_700_000_000_000) to Date(1_700_500_000_000)
        all.setDateRange(mapOf(DateFilterViewModel.startKey to start, DateFilterViewModel.endKey to end))
        val search = all.applyFilters()!!
        assertTrue(search.filterAll)
        assertEquals("1", search.mediaTypeFilter.getSelectedMediaItemIds())
        // The expected value is built as CustomDateRange(end, start), in the same order
        // getDateRange returns it.
        assertEquals(FilterItem.CustomDateRange(end, start), search.dateFilter.getDateRange())
        // The media-type and date filters are reset afterwards, like the media types above, so
        // later tests start from their defaults.
        search.mediaTypeFilter.reset()
        search.dateFilter.reset()
    }
}
