/*
 * Tests the saved-search tiles on the Feeds tab of a Robolectric-built MainActivity, checked
 * against the server's state. openFeeds signs in, pushes one feed's last-seen time far back and
 * selects the tab. The list, tiles and row helpers then read the RecyclerView and its
 * FeedTileAdapter. Each check polls with awaitTrue until the adapter catches up. Private listeners
 * (the swipe-refresh listener and the ItemTouchHelper callback) are reached by reflection so they
 * can be fired as a gesture would fire them. The second test passes the configuration page's
 * result back to MainActivity by hand, so its steps must run in order: start, build the page,
 * finish it, then receiveResult.
 */
package com.dalvitor.mediaportal.feeds

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.feed.report.FeedReportViewModel
import app.feed2.FeedTileAdapter
import app.storage.PreferenceStore
import app.storage.ReportDatabase
import io.reactivex.schedulers.Schedulers
import java.time.LocalDate
import java.time.ZoneId
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.feedConfiguration.FeedConfigurationActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.feed.newsFeed.NewsFeedFragment
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.standin.int
import com.dalvitor.mediaportal.standin.matches
import com.dalvitor.mediaportal.standin.obj
import com.dalvitor.mediaportal.standin.str
import com.google.android.material.bottomnavigation.BottomNavigationView
import feed.config.FeedEventBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedTilesTest : StandInTest() {

    /** Signs in, marks the first feed as last seen long ago (all of its items are new) and opens the Feeds tab. */
    private fun openFeeds(): MainActivity {
        // Signing in comes first. The preference is written before the activity is built, so the
        // first tile load already sees it.
        signIn()
        // With this old timestamp every item of that search counts as new, which gives tile 0 the
        // non-zero count that the first test expects.
        PreferenceStore(RuntimeEnvironment.getApplication()).setCustomValue("ss-1", "2000-01-01T00:00:00.000Z")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
            // Setting selectedItemId switches to the tiles screen the same way a tap on the bottom
            // bar would.
            findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedTileFragment
        }
    }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Titles come back in adapter order, so comparing them checks both which feeds appear and
     * their order.
     */
    private fun MainActivity.tiles() = (list().adapter as FeedTileAdapter).getFeedTiles().map { it.title }
    /**
     * The !! fails the test if the row at that position has not been laid out yet, so callers wait
     * for the tiles first.
     */
    private fun MainActivity.row(position: Int) = list().findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun showsTheSavedSearchesWithTheirNewItemCountsAndRefreshes() {
        val activity = openFeeds()
        // Expected titles are only the feeds owned by user 1001, sorted by sort_order. They are
        // recomputed from server state on each call, so later additions are included.
        fun own() = server.state.feeds.filter { it.str("user_id") == "1001" }.sortedBy { it.int("sort_order") }.map { it.str("title") }
        awaitTrue { activity.tiles().isNotEmpty() }
        assertEquals(own(), activity.tiles())
        // The count is read from the adapter's model, so the badge is checked against exactly what
        // the model holds.
        val count = (activity.list().adapter as FeedTileAdapter).getFeedTile(0).numberOfNewsFeed
        assertTrue(count > 0)
        assertEquals("$count", activity.row(0).findViewById<TextView>(R.id.tvNewFeeds).text.toString())
        // Only the first feed had its last-seen time pushed back, so row 1's badge is hidden
        // rather than showing an empty text.
        assertEquals(View.GONE, activity.row(1).findViewById<TextView>(R.id.tvNewFeeds).visibility)

        // This feed is added on the server after the first load, so it can only appear through the
        // refresh below. Its sort_order decides where own() expects it.
        server.state.feeds.add(obj("saved_search_id" to "ss-9", "title" to "Ports", "search_text" to "port",
            "media_type_ids" to "", "support_syndication" to false, "user_id" to "1001", "sort_order" to 4))
        // SwipeRefreshLayout keeps its listener in a private field. Calling onRefresh directly
        // runs the screen's refresh without simulating a drag.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waiting for isRefreshing to drop as well makes sure the spinner was cleared after the
        // reload, not just that the new data arrived.
        awaitTrue { "Ports" in activity.tiles() && !refresh.isRefreshing }
        assertEquals(own(), activity.tiles())
    }

    @Test
    fun editModeDeletesASwipedTileAndTheConfigurationPageHandsBackItsResult() {
        val activity = openFeeds()
        awaitTrue { "Rail" in activity.tiles() }
        // The same activity-scoped view model the screen uses; its isPagingLoadingResult turns
        // true after the edit item is clicked and false once the configuration result is handed
        // back.
        val hub = ViewModelProvider(activity)[FeedReportViewModel::class.java]
        shadowOf(activity).clickMenuItem(R.id.edit)
        awaitTrue { hub.isPagingLoadingResult.value == true }

        // A swipe reaches the fragment's callback through the list's ItemTouchHelper; it asks first.
        val helper = (0 until activity.list().itemDecorationCount).map { activity.list().getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        (ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback)
            .onSwiped(activity.list().findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog removes the tile and deletes ss-2 on the server, which shows that
        // the swiped row at position 1 was that feed.
        awaitTrue { "Rail" !in activity.tiles() }
        assertTrue(server.state.feeds.none { it.str("saved_search_id") == "ss-2" })

        // In edit mode a tile opens its configuration page; a failed save keeps the page open, a saved one returns.
        activity.row(0).performClick()
        // Starting the page is awaited because the click may not start it at once.
        awaitTrue { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        // Robolectric does not launch the page itself, so it is built from the captured intent and
        // receives whatever extras the tile put there.
        val page = Robolectric.buildActivity(FeedConfigurationActivity::class.java, request.intent).setup().get()
        // The JavaScript interface registered on the WebView is pulled out, so page events can be
        // sent as the web content would send them.
        val bridge = shadowOf(page.findViewById<WebView>(R.id.webView)).getJavascriptInterface("FeedConfigurationBridge") as FeedEventBridge
        bridge.sendEvent("editFeed.failed", "")
        assertFalse(page.isFinishing)
        bridge.sendEvent("editFeed.success", """{"saved_search_id":"ss-1","title":"Solar","support_syndication":false,"user_id":"1001","sort_order":1}""")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // A successful save must finish with RESULT_OK and a non-null parcelable under this key.
        assertNotNull(shadowOf(page).resultIntent.getParcelableExtra("feedConfiguration.resultData"))
        // Passing the original request intent lets Robolectric match the request code when it
        // delivers the result to MainActivity.
        shadowOf(activity).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        awaitTrue { hub.isPagingLoadingResult.value == false }

        // "Add feed" opens the page without a tile.
        Thread.sleep(1000)
        // The add button sits in the row just past the last tile, at an index equal to the tile
        // count.
        activity.row(activity.tiles().size).findViewById<View>(R.id.addFeedButton).performClick()
        awaitTrue { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // When no tile is involved, the started intent carries no tile extra.
        assertFalse(shadowOf(activity).nextStartedActivityForResult.intent.hasExtra("feedConfigurationActivity.feedTile"))
    }
}
