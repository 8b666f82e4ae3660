/*
 * Checks the Today tab against figures worked out from the server's own data: the user's briefs
 * select the items, and those under 24 hours old make up the day. `items()` reads the feed
 * adapter's list. The save test reads `ReportDatabase` to see what the app stored, and builds
 * `MainActivity` a second time so the saved state is checked after a fresh start.
 */
package com.dalvitor.mediaportal.main

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.ReportDatabase
import app.today.NewsFeedAdapter
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TodayTest : StandInTest() {

    private fun start(): MainActivity {
        signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.items() = (findViewById<RecyclerView>(R.id.today_feed_list).adapter as NewsFeedAdapter).items

    @Test
    fun showsTheCountersAndTheLatestItemsOfTheLastDay() {
        val activity = start()
        // The user's brief IDs from the server JSON; only items in these briefs count.
        val briefs = server.state.user(StandInServer.EMAIL)!!.getAsJsonArray("briefs").map { it.asInt }
        // `hoursAgo < 24` keeps the last day's items; an item exactly 24 hours old is left out.
        val today = server.state.items.filter { it.brief in briefs && it.hoursAgo < 24 }
        // Waits for both the list and the total, which can fill at different times.
        awaitTrue { activity.items().isNotEmpty() && activity.findViewById<TextView>(R.id.today_total_items).text.isNotEmpty() }

        assertEquals("${today.size}", activity.findViewById<TextView>(R.id.today_total_items).text.toString())
        assertEquals("${today.count { it.print }}", activity.findViewById<TextView>(R.id.total_print_count).text.toString())
        // The online counter is compared with the items of `type` 7.
        assertEquals("${today.count { it.type == 7 }}", activity.findViewById<TextView>(R.id.total_online_count).text.toString())
        // The feed holds the five newest items by `time`, newest first; with fewer than five it
        // holds all of them.
        assertEquals(today.sortedByDescending { it.time }.take(5).map { it.headline }, activity.items().map { it.headline })
    }

    @Test
    fun saveAndUnsaveAnItemKeepItInTheAppsReports() {
        val activity = start()
        awaitTrue { activity.items().isNotEmpty() }
        var list = activity.findViewById<RecyclerView>(R.id.today_feed_list)
        val item = activity.items()[0]
        val reports = ReportDatabase(RuntimeEnvironment.getApplication())
        // Reads the saved media IDs on the IO scheduler and blocks for them, so the check sees
        // what the database holds.
        fun saved() = item.mediaItemId in reports.getMediaItemIds().subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet()
        // Reads the label of the first row of whichever list `list` points at; `list` is
        // reassigned after the second start.
        fun label() = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_save_state).text.toString()

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.actionButton).performClick()
        // Tapping the action button saves the item and switches its label to Unsave.
        awaitTrue { saved() && label() == activity.getString(R.string.unsave) }
        assertTrue(item.isDatabaseSaved)

        // reopened, the saved row offers Unsave and a tap unsaves it
        val reopened = start()
        // The second activity's feed must load before its rows are read.
        awaitTrue { reopened.items().isNotEmpty() }
        // Points `label()` at the new activity's list.
        list = reopened.findViewById(R.id.today_feed_list)
        assertEquals(activity.getString(R.string.unsave), label())
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.actionButton).performClick()
        // A tap on the reopened row removes the item from the database and switches the label back
        // to Save.
        awaitTrue { !saved() && label() == activity.getString(R.string.save) }
        assertFalse(reopened.items()[0].isDatabaseSaved)
    }
}
