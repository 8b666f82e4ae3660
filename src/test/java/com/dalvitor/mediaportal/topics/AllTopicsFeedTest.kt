package com.dalvitor.mediaportal.topics

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.topicFeed.FeedFragment
import com.dalvitor.mediaportal.standin.Item
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.standin.str
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AllTopicsFeedTest : StandInTest() {

    private val me get() = server.state.user(StandInServer.EMAIL)!!.str("userId")!!

    /** A topic of the user's own; the server lives as long as the class, so each test names its topics apart. */
    private fun addTopic(name: String, search: String) = server.state.nextId().also { id ->
        server.state.topics[id] = server.state.topicDefaults(JsonParser.parseString(
            """{"topicId":$id,"topicName":"$name","ownerId":"$me","topicGroupId":-1,"searchText":"$search"}""").asJsonObject)
    }

    /**
     * The server thread appends to the log, so it is filtered under its lock into a snapshot list.
     */
    private fun coverageRequests() = synchronized(server.state) { server.state.requests.filter { "v1.0/topics/media-coverage" in it } }

    private fun dialog(tag: String, manager: FragmentManager) =
        await { (manager.findFragmentByTag(tag) as? DialogFragment)?.takeIf { it.isResumed } }

    /** The rows of [list] once laid out, and the one whose topic label reads [name]. */
    private fun row(list: RecyclerView, name: String): View = await {
        list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        // Walks the view tree depth first and gathers every TextView whose id is topicFilterLabel;
        // a plain view that is not a ViewGroup yields none.
        fun labels(v: View): List<TextView> = if (v.id == R.id.topicFilterLabel) listOf(v as TextView)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { labels(g.getChildAt(it)) } }.orEmpty()
        // The label's parent is returned as the tappable row; until a label matches, the block
        // yields null and the await keeps polling.
        labels(list).firstOrNull { it.text.toString() == name }?.parent as? View
    }

    /**
     * Pulls the string value of topicIds out of a request body and splits it on commas, so
     * "topicIds":"5,7" gives ["5","7"]; it fails if the field is absent.
     */
    private fun topicIds(request: String) = Regex("\"topicIds\":\"([^\"]*)\"").find(request)!!.groupValues[1].split(",")

    /** Picks the topic [name] in the feed's topic filter and applies it, until a new request satisfies [sent]. */
    private fun pickTopic(feed: FeedFragment, name: String, sent: (List<String>) -> Boolean) {
        feed.requireView().findViewById<View>(R.id.btnShowTopicsFilter).performClick()
        val picker = dialog("topics_filter_dialog_fragment", feed.childFragmentManager)
        row(picker.requireView().findViewById(R.id.rvRecipients), name).performClick()
        // The count is taken before Apply, so only requests sent after it are checked by sent.
        val before = coverageRequests().size
        picker.requireView().findViewById<View>(R.id.apply_filter_button).performClick()
        awaitTrue { sent(coverageRequests().drop(before)) }
    }

    /** Signs in, opens the all-topics tab and waits for its first list. */
    private fun openFeed(): FeedFragment {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedFragment
        val feed = await {
            (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment as? FeedFragment
        }
        // A non-null current list means the adapter has received its first page.
        awaitTrue { feed.newsFeedAdapter.currentList != null }
        return feed
    }

    @Test
    fun showsTheGreetingAndItemsNarrowsToThePickedTopicAndAddsAnItemToATopic() {
        // items of today, a little older than the request's whole-second "now"
        @Suppress("UNCHECKED_CAST")
        (server.state.items as MutableList<Item>).addAll((1..3).map { Item(id = 880_000L + it, type = server.state.items[0].type,
            headline = "Harbour story $it").apply { time = time.minusSeconds(2) } })
        val harbour = addTopic("Harbour", "Harbour")
        val other = addTopic("Everything else", "")
        val feed = openFeed()
        awaitTrue { feed.newsFeedAdapter.currentList?.any { it.headline.startsWith("Harbour") } == true }
        val view = feed.requireView()
        awaitTrue { view.findViewById<View>(R.id.total_items_count_textview).visibility == View.VISIBLE }
        assertTrue(view.findViewById<TextView>(R.id.toolbar_title_main).text.isNotBlank())
        assertTrue(view.findViewById<TextView>(R.id.toolbar_subtitle_main).text.isNotBlank())
        // The first load carries both new topics, since none is picked yet.
        assertTrue(topicIds(coverageRequests().last()).containsAll(listOf("$harbour", "$other")))

        // the topic filter narrows the feed to the picked topic
        pickTopic(feed, "Harbour") { it.any { r -> topicIds(r) == listOf("$harbour") } }
        assertEquals("Harbour", view.findViewById<TextView>(R.id.btnShowTopicsFilter).text.toString())
        awaitTrue { feed.newsFeedAdapter.currentList?.all { it.headline.startsWith("Harbour") } == true }

        // a long press starts the selection; the chosen item is added to another topic
        val list = view.findViewById<RecyclerView>(R.id.rvNewsFeed).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        // Takes the holder at position 1 if it is laid out and otherwise the one at position 0, so
        // a single-item list still works.
        val first = await { list.findViewHolderForAdapterPosition(1) ?: list.findViewHolderForAdapterPosition(0) }
        first.itemView.findViewById<View>(R.id.itemContainer).performLongClick()
        awaitTrue { feed.actionMode != null }
        // The long press only opens the action mode, and the click that follows selects the item,
        // so exactly one item is expected selected.
        first.itemView.findViewById<View>(R.id.itemContainer).performClick()
        awaitTrue { feed.newsFeedAdapter.selectedItemsView.size == 1 }
        val chosen = feed.newsFeedAdapter.selectedItemsView.values.first().mediaItemId
        // opening the overflow keeps Share usable, and Share brings up the share sheet
        feed.actionMode!!.invalidate()
        val share = feed.actionMode!!.menu.findItem(R.id.share_news_feed)
        assertTrue(share.isEnabled)
        feed.onActionItemClicked(feed.actionMode, share)
        // Share starts a chooser intent, which Robolectric records as the next started activity
        // instead of showing it.
        awaitTrue { shadowOf(feed.requireActivity()).nextStartedActivity?.action == Intent.ACTION_CHOOSER }
        feed.onActionItemClicked(feed.actionMode, feed.actionMode!!.menu.findItem(R.id.add_to_topic))
        val adder = dialog("AddFeedToTopicDialogFragment", feed.childFragmentManager)
        row(adder.requireView().findViewById(R.id.rvRecipients), "Everything else").performClick()
        adder.requireView().findViewById<View>(R.id.apply_filter_button).performClick()
        awaitTrue { server.state.topics[other]!!.getAsJsonArray("_added").any { it.asString == chosen } }
        // The snackbar names the count and the target topic, for example "1 item added to
        // Everything else".
        awaitTrue { feed.requireActivity().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString() == "1 item added to Everything else" }
    }

    @Test
    fun clearAllBringsBackEveryTopicAndHidesItselfOnceTheFiltersAreDefault() {
        val quay = addTopic("Quay", "Quay")
        val other = addTopic("Anything", "")
        val feed = openFeed()
        val clearAll = feed.requireView().findViewById<View>(R.id.filter_newsfeed_clear_all)
        // Picking one topic makes the filter non-default, which is what shows the clear-all
        // control.
        pickTopic(feed, "Anything") { it.any { r -> topicIds(r) == listOf("$other") } }
        assertEquals(View.VISIBLE, clearAll.visibility)

        val before = coverageRequests().size
        clearAll.performClick()
        // After clear all, a new request must carry both topics again, and the control hides
        // because the filters are back to their defaults.
        awaitTrue { coverageRequests().drop(before).any { topicIds(it).containsAll(listOf("$quay", "$other")) } }
        assertEquals(View.GONE, clearAll.visibility)
        assertEquals(feed.getString(R.string.all_topics), feed.requireView().findViewById<TextView>(R.id.btnShowTopicsFilter).text.toString())

        // the date pill sets this screen's date filter and reloads with it
        val reloads = coverageRequests().size
        (feed.requireActivity() as MainActivity).pick(R.id.feed_filter_time, FilterItem.FILTER_ITEM_LAST_30_DAYS)
        assertEquals(feed.getString(FilterItem.FILTER_ITEM_LAST_30_DAYS.displayName), feed.requireView().findViewById<TextView>(R.id.feed_filter_time).text.toString())
        // Picking the date pill must both relabel it and send at least one more request.
        awaitTrue { coverageRequests().size > reloads }

        // the media-type pill narrows this screen's request to the chosen type
        (feed.requireActivity() as MainActivity).pick(R.id.feed_filter_media_type, FilterItem.FILTER_MEDIA_TYPE_ONLINE_NEWS_ALL_TOPICS)
        // The online-news choice must show up as its media-type id in the latest request.
        awaitTrue { coverageRequests().last().contains("\"mediaTypeIdList\":\"${MediaType.ID_MEDIA_ONLINE_NEWS.value}\"") }
    }
}
