/*
 * Drives the search screen through Robolectric and checks three things: the coverage requests
 * recorded in the server state, the recent searches kept in the local report database, and what
 * the feed list and search bar show. openSearch signs in, adds a saved feed, opens it from the
 * feed tiles and presses the Search button of its empty state. searchFor then builds the separate
 * input activity from the intent MainActivity started and hands that activity's result back. Every
 * step waits with await or awaitTrue, so openSearch must run before searchFor, which needs the
 * search bar to be in place.
 */
package com.dalvitor.mediaportal.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedTileAdapter
import app.feed3.NewsFeedAdapter
import app.storage.ReportDatabase
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.search.SearchActivity
import com.dalvitor.mediaportal.standin.Item
import com.dalvitor.mediaportal.standin.matches
import com.dalvitor.mediaportal.standin.obj
import com.dalvitor.mediaportal.standin.str
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import search.SearchViewModel

/** The search screen, reached from the Search button of a feed that has no items. */
@RunWith(RobolectricTestRunner::class)
class SearchTest : StandInTest() {

    /** The bodies of the coverage requests, oldest first. */
    private fun requests() = synchronized(server.state) { server.state.requests.filter { "topics/media-coverage" in it } }
        .map { JsonParser.parseString(it.substringAfter(' ').substringAfter(' ')).asJsonObject }

    /**
     * Reads the stored recent searches on the io scheduler and blocks until they arrive. The tests
     * compare the list in order, with the newest search first, as the checks after each search
     * show.
     */
    private fun recentSearches() = ReportDatabase(RuntimeEnvironment.getApplication()).getRecentSearches().subscribeOn(Schedulers.io()).blockingGet().map { it.searchText }

    /**
     * The adapter's list may still be null, which counts as empty, so the waits below can poll it
     * without a null check.
     */
    private fun MainActivity.shown() = (findViewById<RecyclerView>(R.id.rvNewsFeed).adapter as NewsFeedAdapter).currentList.orEmpty()

    /** Opens the feed "Nothing yet" (its saved search matches no item) and its Search button. */
    private fun openSearch(): MainActivity {
        // Signing in first lets the feed, the tiles and the searches below load.
        signIn()
        // The feed's search text finds nothing, which is what makes the feed show its empty state
        // with the Search button.
        server.state.feeds.add(obj("saved_search_id" to "ss-8", "title" to "Nothing yet", "search_text" to "zeppelin",
            "media_type_ids" to "", "support_syndication" to false, "user_id" to "1001", "sort_order" to 5))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the tiles tab is what loads the feed tiles; the wait below returns the list
        // only once its adapter holds some.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedTileFragment
        val tiles = await { activity.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter as FeedTileAdapter).getFeedTiles().isNotEmpty() } }
        // Waits for a finished layout, because findViewHolderForAdapterPosition gives null for
        // rows that are not laid out yet.
        awaitTrue { !tiles.isLayoutRequested }
        // indexOfFirst gives -1 when no tile has the title, and the !! on the next line then fails
        // the test.
        val position = (tiles.adapter as FeedTileAdapter).getFeedTiles().indexOfFirst { it.title == "Nothing yet" }
        tiles.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The button is polled until it is shown, because the empty state appears only after the
        // feed's items have loaded.
        await { activity.findViewById<View>(R.id.emptyFeedsSearchButton)?.takeIf { it.isShown } }.performClick()
        // The search bar appearing marks the search screen as open; searchFor clicks it next.
        await { activity.findViewById<View>(R.id.searchBarText) }
        return activity
    }

    /** Opens the search input from the search bar, types [text] there and submits it; returns the input screen. */
    private fun MainActivity.searchFor(text: String, beforeTyping: (SearchActivity) -> Unit = {}) {
        // The click starts SearchActivity for a result. Robolectric records the intent instead of
        // launching it, so the test builds the activity itself from that intent.
        findViewById<View>(R.id.searchBarText).performClick()
        // peek only checks for the request without taking it; the next line takes it, so a later
        // searchFor sees its own request.
        awaitTrue { shadowOf(this).peekNextStartedActivityForResult() != null }
        val request = shadowOf(this).nextStartedActivityForResult
        val input = Robolectric.buildActivity(SearchActivity::class.java, request.intent).setup().get()
        // The hook runs before any text is typed, so it can check what the input screen prefills
        // and lists.
        beforeTyping(input)
        // The GO editor action submits the text; the input must finish itself, which the next line
        // checks.
        input.findViewById<EditText>(R.id.search_input).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertTrue(input.isFinishing)
        // Passes the input's result code and intent back to MainActivity, which is how the typed
        // text reaches the search screen.
        shadowOf(this).receiveResult(request.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
    }

    @Test
    fun searchesTheServerOffersTheTextNextTimeAndRefusesAnEmptyText() {
        // The search covers today's items by default: one of the first topic's brief is a few seconds old.
        (server.state.items as MutableList<Item>).add(Item(id = 790_101L, brief = 501, headline = "Solar farm opens").apply { time = time.minusSeconds(2) })
        val activity = openSearch()
        activity.searchFor("solar")
        // Waits both for the last coverage request to carry the text and for the list to fill, so
        // the checks below see this search's results.
        awaitTrue { requests().lastOrNull()?.str("searchText") == "solar" && activity.shown().isNotEmpty() }
        val shown = activity.shown()
        // Every shown item must match the text by the same matches rule that the test applies to
        // the item text held in the server state.
        assertTrue(shown.all { matches("solar", server.state.item(it.mediaItemId.toLong())!!.text) })
        awaitTrue { activity.findViewById<TextView>(R.id.searchTotalCount).text.toString() == "${shown.size}" }
        awaitTrue { recentSearches() == listOf("solar") }

        // Next time the input offers the text as a recent search; an empty text searches nothing and stores nothing.
        val before = requests().size
        // An empty text: before typing, the hook checks that the input lists the one stored search
        // and prefills the field with the last text.
        activity.searchFor("") { input ->
            val recent = input.findViewById<RecyclerView>(R.id.recent_search_recyclerview)
            awaitTrue { recent.isShown && recent.adapter?.itemCount == 1 }
            assertEquals("solar", input.findViewById<EditText>(R.id.search_input).text.toString())
        }
        // The pause gives any search started by the empty text time to send its request before the
        // count is compared.
        Thread.sleep(300)
        awaitTrue { !activity.shown().isEmpty() }
        assertEquals(before, requests().size)
        assertEquals(listOf("solar"), recentSearches())
        // The bar keeps the previous text after the empty submit.
        assertEquals("solar", activity.findViewById<TextView>(R.id.searchBarText).text.toString())
    }

    @Test
    fun keepsTenRecentSearchesOnceEachAndShowsWhyTheServerRefusesAQuery() {
        val activity = openSearch()
        // SearchViewModel is scoped to the nav host's primary fragment, so asking
        // ViewModelProvider with that fragment returns the same instance the screen uses.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        val searches = ViewModelProvider(fragment)[SearchViewModel::class.java]
        (1..11).forEach { n ->
            searches.search("term$n")
            // Waiting for each term to reach the top keeps the eleven writes in order.
            awaitTrue { recentSearches().firstOrNull() == "term$n" }
        }
        // Eleven searches leave ten stored, so the oldest one, term1, is dropped.
        assertEquals(10, recentSearches().size)
        // A text searched again moves to the top instead of being stored twice.
        searches.search("TERM3")
        awaitTrue { recentSearches().first() == "TERM3" }
        assertEquals(10, recentSearches().size)
        // The comparison ignores case, so "TERM3" replaced the stored "term3" instead of joining
        // it.
        assertEquals(1, recentSearches().count { it.equals("term3", true) })

        // The server refuses an unbalanced quotation mark (ERR0005): its reason is shown.
        activity.searchFor("\"solar")
        // The reason appears in the Material snackbar's text view, found by the library's own id.
        awaitTrue { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "Quotation marks must come in pairs" }
    }
}
