/*
 * Checks the topic feed's more-filters flow end to end and the location and sentiment view models
 * on their own. The first test seeds a topic, opens its feed, picks an outlet, a contact, a region
 * and a sentiment across several screens, applies them and reads the four filter fields back from
 * the last media-coverage request, then checks that clear all empties them. Screens are reached
 * through taps on rows matched by their text and left with back, each step draining the main
 * looper. The second test calls the location and sentiment view models directly to check
 * select-all counting, subtitles and toggling a sentiment off.
 */
package com.dalvitor.mediaportal.topics

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.location.filter.LocationFilterViewModel
import com.dalvitor.mediaportal.domain.models.Sentiment
import sentiment.filter.SentimentFilterViewModel
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.topics.feed.TopicFeedsFragment
import com.dalvitor.mediaportal.presentation.main.topics.more_filters.MoreFiltersAddContactsFragment
import com.dalvitor.mediaportal.presentation.main.topics.more_filters.MoreFiltersFragment
import com.dalvitor.mediaportal.presentation.main.topics.more_filters.location.LocationRegionalFragment
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.standin.str
import com.dalvitor.mediaportal.topiccreate.openTopics
import com.dalvitor.mediaportal.topiccreate.screen
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreFiltersTest : StandInTest() {

    /** The row of list [list] on the current screen whose view [text] reads [value], once it shows. */
    private fun MainActivity.row(list: Int, text: Int, value: String): View = await {
        // The list is laid out at a fixed size so its rows exist; text is trimmed before matching,
        // and the block yields null, so await polls again, until the screen, list and row are all
        // present.
        screen().view?.findViewById<RecyclerView>(list)?.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
            ?.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
            ?.firstOrNull { it.findViewById<TextView>(text)?.text?.toString()?.trim() == value }
    }

    private fun MainActivity.tap(list: Int, text: Int, value: String) {
        row(list, text, value).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.back() {
        onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Matches the more-filters row by its title's string, so it follows the app's resources and
     * not a hard-coded label.
     */
    private fun MainActivity.moreFiltersRow(title: Int) = tap(R.id.filterListView, R.id.titleTextView, getString(title))

    /** The filter fields of the topic feed's last item request. */
    private fun lastFilters() = JsonParser.parseString(server.state.requests.last { "v1.0/topics/media-coverage" in it }
        .substringAfter("{").let { "{$it" }).asJsonObject.let { r ->
        listOf("sourceIdList", "authorIdList", "stateTextList", "sentimentTypes").map { r.str(it).orEmpty() }
    }

    @Test
    fun moreFiltersPickedOnTheTopicFeedReloadItWithThemAndClearAllResetsThem() {
        val me = server.state.user(StandInServer.EMAIL)!!.str("userId")!!
        val id = server.state.nextId()
        // The topic belongs to the signed-in user and has no search text, so its feed lists items
        // without a keyword.
        server.state.topics[id] = server.state.topicDefaults(JsonParser.parseString(
            """{"topicId":$id,"topicName":"Filtered","ownerId":"$me","topicGroupId":-1}""").asJsonObject)
        val activity = openTopics()
        // Tapping the topic's row opens its feed, and the feed's first page is awaited before more
        // filters are opened.
        activity.tap(R.id.recyclerView, R.id.topic_name, "Filtered")
        val feed = await { activity.screen() as? TopicFeedsFragment }
        awaitTrue { feed.newsFeedAdapter.currentList != null }
        feed.requireView().findViewById<View>(R.id.feed_more_filters).performClick()
        await { activity.screen() as? MoreFiltersFragment }

        // an outlet: picked from the search, applied with the button
        activity.moreFiltersRow(R.string.outlet)
        activity.tap(R.id.recyclerview_outlet, R.id.outletName, "Daily Wire Online")
        // The outlet is only applied once the screen's own button is pressed.
        activity.screen().requireView().findViewById<View>(R.id.sreachbtn).performClick()
        // a contact: with none selected yet, the add screen opens at once
        activity.moreFiltersRow(R.string.contact)
        // With no contact chosen yet, the contact row goes straight to the add screen, so that
        // screen is awaited before the tap.
        await { activity.screen() as? MoreFiltersAddContactsFragment }
        activity.tap(R.id.rvContacts, R.id.contactName, "Sam Lee")
        activity.screen().requireView().findViewById<View>(R.id.btnAdd).performClick()
        // One back leaves the add screen and returns to the more-filters list.
        activity.back()
        // a location of a region, and a sentiment
        activity.moreFiltersRow(R.string.location)
        activity.tap(R.id.main_location_list, R.id.titleTextView, "Australia")
        await { activity.screen() as? LocationRegionalFragment }
        activity.tap(R.id.sub_location_list, R.id.filter_option_title, "New South Wales")
        activity.back()
        // Two backs are needed here: one leaves the regions screen, the next leaves the location
        // list.
        activity.back()
        activity.moreFiltersRow(R.string.sentiment)
        activity.tap(R.id.rvSentiments, R.id.filter_option_title, "positive")
        activity.back()

        // The request count before Apply lets the wait look only at requests sent after it.
        val before = server.state.requests.size
        activity.screen().requireView().findViewById<View>(R.id.btnApply).performClick()
        val reloaded = await { activity.screen() as? TopicFeedsFragment }
        awaitTrue { server.state.requests.drop(before).any { "v1.0/topics/media-coverage" in it } }
        // The outlet and the contact go out as ids 41 and 81, the region as its state code and the
        // sentiment by name.
        assertEquals(listOf("41", "81", "NSW", "positive"), lastFilters())
        // The more-filters button is marked selected while any more-filter is active.
        assertTrue(reloaded.requireView().findViewById<View>(R.id.feed_more_filters).isSelected)
        // the rows shown are the adapter's items
        val list = reloaded.requireView().findViewById<RecyclerView>(R.id.rvNewsFeed)
        // Compares the adapter's headlines with the headlines of the rows laid out on screen,
        // requiring at least one item, so the list shows exactly what the adapter holds.
        awaitTrue { reloaded.newsFeedAdapter.currentList.orEmpty().map { it.headline }.let { items -> items.isNotEmpty() && items ==
            list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }.let { l -> (0 until l.childCount).mapNotNull { l.getChildAt(it).findViewById<TextView>(R.id.tvHeadline)?.text?.toString() } } } }

        val cleared = server.state.requests.size
        reloaded.requireView().findViewById<View>(R.id.filter_newsfeed_clear_all).performClick()
        awaitTrue { server.state.requests.drop(cleared).any { "v1.0/topics/media-coverage" in it } }
        // After clear all, the next request carries none of the four filters.
        assertEquals(listOf("", "", "", ""), lastFilters())
    }

    @Test
    fun regionSelectAllSelectsEachLocationOnceAndNamesTheSubtitleAndSentimentsToggleOff() {
        val activity = openTopics()
        // Taken with the activity as owner, this is the same view model the location screens would
        // use.
        val locations = ViewModelProvider(activity, activity.viewModelFactory).get(LocationFilterViewModel::class.java)
        awaitTrue { locations.getMainLocations().value.orEmpty().isNotEmpty() }
        locations.selectCategory("Australia")
        locations.filterVisibleLocations("Australia")
        // The subtitles and summary are recomputed before each read, as the view model does not do
        // so when a location is toggled.
        fun subtitle(): String {
            locations.updateCategorySubtitles()
            locations.updateSelectionSummary()
            return locations.getMainLocations().value!!.first { it.name == "Australia" }.subtitle
        }
        // The item is marked selected before it is passed in, as a checked row would be.
        locations.onLocationToggled(locations.getVisibleLocations().value!!.first { it.state == "NSW" }.apply { selected = true })
        assertEquals("New South Wales", subtitle())
        // one of three selected: select-all selects the other two, each location once
        locations.toggleSelectAll()
        // Select-all with one of three selected adds the other two, giving 3 in all and no repeat
        // of New South Wales.
        assertEquals("All Australia", subtitle())
        assertEquals("3 locations selected", locations.getSelectionSummary().value)
        locations.onLocationToggled(locations.getVisibleLocations().value!!.first { it.state == "VIC" }.apply { selected = false })
        // With two of three selected, the subtitle names the first and counts the rest.
        assertEquals("New South Wales and 1 other", subtitle())
        // all but one selected: select-all selects all again; all selected: it clears them
        locations.toggleSelectAll()
        locations.toggleSelectAll()
        // The first toggle selects all three again and the second, with all selected, clears them,
        // so the subtitle and summary both become empty.
        assertEquals("", subtitle())
        assertEquals("", locations.getSelectionSummary().value)

        val sentiments = ViewModelProvider(activity, activity.viewModelFactory).get(SentimentFilterViewModel::class.java)
        val (positive, negative) = sentiments.sentiments.value!!.let { l -> l.first { it == Sentiment.POSITIVE } to l.first { it == Sentiment.NEGATIVE } }
        // Starting from an empty selection means each toggle below flips one sentiment from a
        // known state.
        sentiments.applySelection(arrayListOf()) // as the more-filters screen starts: nothing selected
        listOf(positive, negative, positive).forEach { sentiments.toggleSentiment(it); sentiments.updateSelection(it) }
        sentiments.updateSelectedCountLabel()
        // Positive is toggled on, negative on, then positive off again, leaving negative as the
        // only selected sentiment.
        assertEquals(listOf(Sentiment.NEGATIVE), sentiments.sentimentsState.value!!.peekContent())
        assertEquals("1 sentiment selected", sentiments.selectedCountText.value)
    }
}
