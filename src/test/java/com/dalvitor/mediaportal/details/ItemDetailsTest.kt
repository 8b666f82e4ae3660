/*
 * Drives MainActivity against the StandInServer from StandInTest. openItem signs in, moves the
 * seed's items into today, opens the first feed tile and taps an entry; the helpers then wait,
 * through await, for the details pager, its resumed page and dialog fragments found by tag. Each
 * test acts through views and menu items and checks the views, the shared view models or the
 * server's recorded state, some of it read under a lock on server.state. Tests that change the
 * server's shared data restore it in a finally block.
 */
package com.dalvitor.mediaportal.details

import android.Manifest
import android.net.Uri
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.feed.report.FeedReportViewModel
import app.feed2.FeedTileAdapter
import app.feed3.NewsFeedAdapter
import app.player.NewsFeedDetailsFragment
import app.player.NewsFeedDetailViewModel
import app.player.PlayerViewModel
import app.player.SentimentCallback
import app.util.isBroadcast
import app.util.isPrint
import com.google.android.exoplayer2.Player
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.feed.newsFeedDetails.NewsFeedDetailsViewPagerFragment
import com.dalvitor.mediaportal.standin.Item
import com.dalvitor.mediaportal.standin.StandInServer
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The details of an item, opened from the items of the first saved search on the Feeds tab. */
@RunWith(RobolectricTestRunner::class)
class ItemDetailsTest : StandInTest() {

    /**
     * Set by openItem or by the test itself; every helper looks up views and fragments through it.
     */
    private lateinit var activity: MainActivity

    /** Signs in, opens the first feed's items and taps the first [pick]. */
    private fun openItem(pick: (NewsFeed) -> Boolean = { true }): NewsFeed {
        signIn()
        // the feed opens on today's items: the seed's items stay within today whatever the hour
        val today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant()
        // Only items dated before the start of today are moved; the change stays in server.state
        // for the rest of the class.
        server.state.items.forEach { if (it.time < today) it.time = today }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        nav.selectedItemId = R.id.feedTileFragment
        // Waits until the tile adapter holds tiles and then until layout settles, so the holder at
        // position 0 exists before it is clicked.
        val tiles = await { activity.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter as FeedTileAdapter).getFeedTiles().isNotEmpty() } }
        awaitTrue { !tiles.isLayoutRequested }
        tiles.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // More than two entries are required, so a pick beyond the first is possible; null entries
        // are skipped before pick is called.
        val list = await { activity.findViewById<RecyclerView>(R.id.rvNewsFeed)?.takeIf { (it.adapter as NewsFeedAdapter).currentList.orEmpty().size > 2 } }
        val adapter = list.adapter as NewsFeedAdapter
        val index = adapter.currentList!!.indexOfFirst { it != null && pick(it) }
        // Adapter rows and data entries can be one apart: if adapter position index+1 maps back to
        // data index, that row is the one shown; e.g. index 2 with toDataPosition(3) == 2 clicks
        // row 3, otherwise row 2.
        val position = if (adapter.toDataPosition(index + 1) == index) index + 1 else index
        list.scrollToPosition(position)
        // Scrolling only requests a layout; the wait lets the list bind the row before its holder
        // is read.
        awaitTrue { !list.isLayoutRequested && list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.itemContainer).performClick()
        // Returns the entry by its data index, not by the adapter position that was clicked.
        return adapter.currentList!![index]!!
    }

    /**
     * The pager is the nav host's primary navigation fragment once the item has opened; await
     * retries until it is of that type.
     */
    private fun pager() = await {
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as? NewsFeedDetailsViewPagerFragment
    }

    /** The page on screen once its item has been shown. */
    private fun page(): NewsFeedDetailsFragment = await {
        val pager = pager()
        // Null while the pager's view or its ViewPager is missing, which makes await try again.
        val position = pager.view?.findViewById<ViewPager>(R.id.view_pager_feed_details)?.currentItem ?: return@await null
        // Matching the position argument, requiring the page to be resumed and to show a headline
        // means a neighbouring page the ViewPager keeps loaded is never returned.
        pager.childFragmentManager.fragments.filterIsInstance<NewsFeedDetailsFragment>()
            .firstOrNull { it.arguments?.getInt("feed.newsFeedDetails.pager.position") == position && it.isResumed }
            ?.takeIf { it.requireView().findViewById<TextView>(R.id.tvHeadLine).text.isNotEmpty() }
    }

    private fun NewsFeedDetailsFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Only a resumed dialog is returned, so a sheet that is still being added is waited on.
     */
    private fun dialog(tag: String, manager: androidx.fragment.app.FragmentManager = activity.supportFragmentManager) =
        await { (manager.findFragmentByTag(tag) as? DialogFragment)?.takeIf { it.isResumed } }

    private fun rows(list: RecyclerView): List<View> {
        // Rows are read only once the list has children and no pending layout, so they are bound.
        awaitTrue { list.childCount > 0 && !list.isLayoutRequested }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun anItemFromTheFeedShowsItsHeadlineSourceAndDateAndSwipesToTheNext() {
        val first = openItem()
        val page = page()
        val item = server.state.item(first.mediaItemId.toLong())!!
        // Only the first 20 characters of the headline are compared, which allows the view to
        // shorten or extend it.
        assertTrue(page.text(R.id.tvHeadLine).startsWith(item.headline.take(20)))
        assertTrue(page.text(R.id.tvAuthor), page.text(R.id.tvAuthor).contains(item.outlet))
        assertTrue(page.text(R.id.tvTimestamp).isNotBlank())

        // The second entry of the activity's shared FeedReportViewModel list is the item the pager
        // shows at position 1.
        val next = ViewModelProvider(activity)[FeedReportViewModel::class.java].newsFeeds!![1]!!
        // Setting currentItem moves the pager to the next page as a swipe would; the wait then
        // follows page() until that page shows its headline.
        pager().requireView().findViewById<ViewPager>(R.id.view_pager_feed_details).currentItem = 1
        awaitTrue { page().text(R.id.tvHeadLine).startsWith(next.headline.take(20)) }
    }

    @Test
    fun theSentimentChosenInTheSheetIsStoredAndShownInTheList() {
        val first = openItem()
        page().requireView().findViewById<View>(R.id.sentimentButton).performClick()
        dialog("ChangeSentimentSheet").requireView().findViewById<View>(R.id.llPositive).performClick()
        // Waits for the server record first, then for the button to be enabled again, before the
        // shared list is checked.
        awaitTrue { server.state.item(first.mediaItemId.toLong())!!.sentiment == Sentiment.POSITIVE_VERIFIED.value }
        awaitTrue { page().requireView().findViewById<View>(R.id.sentimentButton).isEnabled }
        val hub = ViewModelProvider(activity)[FeedReportViewModel::class.java]
        // The change must also reach the entry in the shared list that the feed shows.
        assertEquals(Sentiment.POSITIVE_VERIFIED, hub.newsFeeds!!.first { it.mediaItemId == first.mediaItemId }.sentiment)
    }

    /** A sheet open while the screen turns closes instead of crashing the rebuilt screen. */
    @Test
    fun aSheetOpenWhileTheScreenTurnsIsClosed() {
        signIn()
        // The controller is kept so recreate can rebuild this activity as a configuration change
        // would.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
        activity.showChangeSentiment(object : SentimentCallback {
            override fun onSentimentSelected(sentiment: Sentiment) = Unit
            override fun onCancel() = Unit
        })
        // Waits until the sheet is resumed, so the recreation happens while it is fully shown.
        dialog("ChangeSentimentSheet")
        activity = screen.recreate().get()
        // After recreation the sheet's fragment must be gone and the bottom navigation shown.
        awaitTrue { activity.supportFragmentManager.findFragmentByTag("ChangeSentimentSheet") == null }
        assertTrue(activity.findViewById<View>(R.id.bottom_nav).isShown)
    }

    @Test
    fun theItemIsAddedToAReportAndToATopic() {
        val first = openItem()
        page()
        // page() is awaited first, so the menu items act on a loaded item.
        shadowOf(activity).clickMenuItem(R.id.add_to_report_menu)
        val sheet = dialog("AddToReportBottomSheet")
        val report = rows(sheet.requireDialog().findViewById(R.id.rvReports))[0]
        val title = report.findViewById<TextView>(R.id.tvReportTitle).text.toString()
        report.performClick()
        // The row title is cut at its last " (" before matching reportTitle; e.g. a row "Weekly
        // (3)" matches the report "Weekly", whose JSON must come to hold the item's mediaItemId.
        awaitTrue { server.state.reports.values.first { it.str("reportTitle") == title.substringBeforeLast(" (") }.toString().contains("\"mediaItemId\":${first.mediaItemId}") }

        shadowOf(activity).clickMenuItem(R.id.add_to_topic)
        val picker = dialog("AddFeedToTopicDialogFragment", page().childFragmentManager)
        // Only topics whose ownerId is 1001 are candidates for the label to pick.
        val own = server.state.topics.values.filter { it.str("ownerId") == "1001" }.map { it.str("topicName") }
        // Collects topicFilterLabel text views at any depth of the picker's rows.
        fun labels(v: View): List<TextView> = if (v.id == R.id.topicFilterLabel) listOf(v as TextView)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { labels(g.getChildAt(it)) } }.orEmpty()
        // The first label naming one of those topics is chosen, and the click goes to its parent
        // row, not to the label.
        val label = labels(picker.requireView().findViewById<RecyclerView>(R.id.rvRecipients).also { rows(it) }).first { it.text.toString() in own }
        (label.parent as View).performClick()
        picker.requireView().findViewById<View>(R.id.apply_filter_button).performClick()
        val topic = server.state.topics.values.first { it.str("topicName") == label.text.toString() }
        // The server lists added items in the topic's _added array; the wait ends once it holds
        // this item's id.
        awaitTrue { topic.getAsJsonArray("_added")?.any { it.asString == first.mediaItemId } == true }
    }

    @Test
    fun sharingLogsTheShareThenOffersTheShareSheet() {
        val first = openItem()
        page()
        shadowOf(activity).clickMenuItem(R.id.share_menu)
        // Sharing starts a chooser, and its inner intent's text must contain the start of the
        // headline.
        val intent = await { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        val shared = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(first.headline.take(20)))
        // The share is logged as a compliance event carrying the item's id and an event type
        // starting with SHARE.
        awaitTrue { synchronized(server.state) { server.state.compliance.any { it.str("media_item_id") == first.mediaItemId && it.str("event_type")?.startsWith("SHARE") == true } } }
        // The system adds the chosen app to the sheet's callback; AppShareReceiver hears it and sharing ends.
        val details = ViewModelProvider(page())[NewsFeedDetailViewModel::class.java]
        // Sharing stays enabled until the chooser's callback sender fires; either extra may hold
        // that sender, so both are read, and it is sent with a chosen component as after a pick.
        assertTrue(details.isSharingEnabled())
        (intent.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER) ?: intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER))!!
            .sendIntent(activity, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(activity, MainActivity::class.java)), null, null)
        awaitTrue { !details.isSharingEnabled() }
    }

    @Test
    fun itemFeedbackIsMailedToTheAccountTeam() {
        openItem()
        page().requireView().findViewById<View>(R.id.fnfd_feedback_label).performClick()
        // Feedback opens an editor, and the send menu item submits its text.
        val editor = await { activity.findViewById<EditText>(R.id.editor) }
        editor.setText("The headline is cut off")
        shadowOf(activity).clickMenuItem(R.id.send)
        awaitTrue { synchronized(server.state) { server.state.sentEmails.any { it.toString().contains("The headline is cut off") } } }
        // The mail must also carry the signed-in user's e-mail.
        assertTrue(server.state.sentEmails.last().toString().contains(StandInServer.EMAIL))
        // confirmed, and the screen closes
        awaitTrue { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.item_feedback_sent) && activity.findViewById<View>(R.id.editor) == null }
    }

    @Test
    fun aPrintItemOpensItsPdfFromTheHeadline() {
        val print = openItem { it.mediaType.isPrint() }
        // The picked print entry must link a PDF; the assertion message shows the link if it does
        // not.
        assertTrue(print.hyperlink, print.hyperlink.endsWith(".pdf"))
        page().requireView().findViewById<View>(R.id.tvHeadLine).performClick()
        val web = await { activity.findViewById<WebView>(R.id.pdfWebView) }
        // The web view loads a URL that ends with url= followed by the encoded link.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("url=${Uri.encode(print.hyperlink)}"))

        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(activity).clickMenuItem(R.id.download_menu)
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // With storage permission granted, the download menu item must enqueue exactly one
        // request, and that request is for the item's own link.
        awaitTrue(5_000) { downloads.requestCount == 1 }
        assertEquals(print.hyperlink, shadowOf(downloads.getRequest(0)).uri.toString())
    }

    /** The stand-in's items name no "Broadcast" source system, so the page asks for the SEA stream and plays it as HLS. */
    @Test
    fun aBroadcastItemPreparesItsHlsStream() {
        val item = openItem { it.mediaType.isBroadcast() }
        val player = ViewModelProvider(page())[PlayerViewModel::class.java].exoPlayer
        // The player comes from the page's PlayerViewModel; await waits until a media item has
        // been set on it.
        val uri = await { player.currentMediaItem?.playbackProperties?.uri?.toString() }
        // The stream URI ends with play/ followed by the item's prospectId.
        assertTrue(uri, uri.endsWith("play/${item.prospectId}"))
        val details = ViewModelProvider(page())[NewsFeedDetailViewModel::class.java]
        assertEquals(uri, details.hlsUrl.value)
        // The stream goes to hlsUrl, while broadcastUrl stays unset.
        assertEquals(null, details.broadcastUrl.value)
        // Either the player has left the idle state or it holds an error, so it was prepared; it
        // must not start playing by itself.
        assertTrue(player.playbackState != Player.STATE_IDLE || player.playerError != null)
        assertFalse(player.playWhenReady)
    }

    /** A print item sold under AFR rights shows the banner; the e-mail dialog refuses an empty and an unknown address. */
    @Test
    fun aRestrictedPrintItemIsUnlockedByVerifyingTheSubscriptionEmail() {
        // The user's AFR provider gets a subscriber e-mail and an item with AFR rights goes to the
        // head of the list; the finally block undoes both because the server's data lives for the
        // whole class.
        val afr = server.state.user(StandInServer.EMAIL)!!.objects("providers").first { it.str("provider") == "AFR" }
        val items = server.state.items as MutableList<Item>
        val restricted = Item(id = 790_900, type = 6, brief = 501, outlet = "Financial Daily", headline = "Solar levy splits the market", rights = "AFR")
        // Dated two seconds before its default time.
        items.add(0, restricted.apply { time = time.minusSeconds(2) })
        afr.addProperty("subscriberId", "anna@afr.example")
        try {
            // Opens the first entry that carries content rights.
            openItem { it.contentRights != null }
            val banner = page().requireView().findViewById<View>(R.id.contentRightLayoutMIV)
            assertEquals(View.VISIBLE, banner.visibility)
            banner.performClick()
            fun enter(email: String, old: DialogFragment? = null): DialogFragment {
                // Waits for a resumed dialog that, when old is given, is a different instance from
                // old, so a new dialog is not confused with the earlier one.
                val input = await { (activity.supportFragmentManager.findFragmentByTag("SingleInputDialog") as? DialogFragment)?.takeIf { it !== old && it.isResumed } }
                input.requireView().findViewById<EditText>(R.id.inputField).setText(email)
                input.requireView().findViewById<View>(R.id.confirmButton).performClick()
                return input
            }
            val first = enter("")
            // An empty address leaves that dialog open with Required as the error on its field.
            assertEquals("Required", first.requireView().findViewById<EditText>(R.id.inputField).error.toString())
            enter("nobody@example")
            fun shown(message: Int) = await { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == activity.getString(message) } }
            // An address with no subscription brings the no-subscription alert; after it is
            // confirmed, the next entry waits for a dialog other than the first one.
            shown(R.string.no_subscription).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            enter("anna@afr.example", first)
            shown(R.string.afr_success_message)
            // Success hides the banner, and the server must have received a PUT to user-settings
            // that carries the address.
            awaitTrue { banner.visibility == View.GONE }
            assertTrue(synchronized(server.state) { server.state.requests.any { it.startsWith("PUT") && "user-settings" in it && "anna@afr.example" in it } })
        } finally {
            // Restores the server's shared data whether or not the test passed.
            items.remove(restricted)
            afr.addProperty("subscriberId", "")
        }
    }
}
