/*
 * Drives the export flow of the app under Robolectric against the server that StandInTest
 * provides, and checks both the screens and what the server recorded. openExport goes from the
 * Feeds tab through a date filter and selection mode to the export dialog. export then moves that
 * dialog on to the format sheet and submits it. Every step polls with await or awaitTrue until the
 * UI or the server catches up. The server's lists are read under synchronized(server.state) and
 * copied or filtered inside the lock, so each poll sees one consistent snapshot. The second test
 * starts PdfBuilderActivity directly to reach the failure, cancel and timeout paths.
 */
package com.dalvitor.mediaportal.export

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedTileAdapter
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.nextActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.feed.newsFeed.NewsFeedFragment
import com.dalvitor.mediaportal.presentation.main.filter.FilterBottomSheet
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.pdf.PdfBuilderActivity
import com.dalvitor.mediaportal.standin.StandInServer
import com.dalvitor.mediaportal.standin.int
import com.dalvitor.mediaportal.standin.str
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import export.ExportFullScreenDialog
import export.state.ExportReportState
import export.viewmodel.ReportExportViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ui.groupby.GroupByBottomSheet
import ui.groupby.GroupByOption

/** The feed-item export: the selection's Share opens the export dialog, which e-mails the items or has the PDF built. */
@RunWith(RobolectricTestRunner::class)
class ExportTest : StandInTest() {

    /**
     * Polls until a view holder exists at position; off-screen rows have none. While the holder is
     * null, null.also scrolls to that position so RecyclerView binds the row, and still yields
     * null so that await keeps waiting.
     */
    private fun RecyclerView.row(position: Int) = await { findViewHolderForAdapterPosition(position) ?: null.also { scrollToPosition(position) } }.itemView
    /**
     * Filtering happens inside the lock and returns a new list. The startsWith check relies on
     * each recorded request text beginning with its method.
     */
    private fun requests(path: String) = synchronized(server.state) { server.state.requests.filter { it.startsWith("POST") && path in it } }
    /**
     * toList copies the e-mails while the lock is held, so later size checks compare fixed
     * snapshots rather than a list that may still grow.
     */
    private fun sent() = synchronized(server.state) { server.state.sentEmails.toList() }

    /** Opens the first feed's items, selects the first two and shares them: the export dialog. */
    private fun openExport(activity: MainActivity): ExportFullScreenDialog {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedTileFragment
        // The tile list is polled until its FeedTileAdapter holds tiles, which arrive only after
        // loading. Clicking row 0 opens the first saved search's items.
        await { activity.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter as FeedTileAdapter).getFeedTiles().isNotEmpty() } }.row(0).performClick()
        // The items screen is the nav host's primary navigation fragment. as? gives null until
        // navigation has switched to NewsFeedFragment, so await keeps polling.
        val fragment = await { activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as? NewsFeedFragment }
        // The last 30 days, so that the feed has items whatever the hour.
        await { activity.findViewById<View>(R.id.dateFilterButton) }.performClick()
        // The sheet must be both attached under its tag and showing its dialog, because the
        // fragment can be found before its dialog is shown.
        val filter = await { (activity.supportFragmentManager.findFragmentByTag("FilterBottomSheet") as? FilterBottomSheet)?.takeIf { it.dialog?.isShowing == true } }
        val rows = filter.bottomSheetDialog.findViewById<RecyclerView>(R.id.filter_recycler_view)!!
        // The row is matched by its displayed title against the string resource, not by position,
        // so reordered rows still work.
        await { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.filter_option_title)?.text == activity.getString(R.string.last_30_days) } }.performClick()
        filter.bottomSheetDialog.findViewById<View>(R.id.apply_filter_button)!!.performClick()
        // Waits until the refiltered list holds more than six items, which this test treats as the
        // last-30-days result having arrived.
        val list = await { activity.findViewById<RecyclerView>(R.id.rvNewsFeed)?.takeIf { (it.adapter?.itemCount ?: 0) > 6 } }
        // Robolectric delivers the options-menu click to the activity. Selection mode has started
        // once the fragment's actionMode is non-null.
        shadowOf(activity).clickMenuItem(R.id.select)
        awaitTrue { fragment.actionMode != null }
        (0..1).forEach { list.row(it).findViewById<View>(R.id.itemContainer).performClick() }
        // Each itemContainer click selects one row, so exactly two selected entries shows that
        // both clicks registered.
        awaitTrue { fragment.newsFeedAdapter.selectedItemsView.size == 2 }
        val share = fragment.actionMode!!.menu.findItem(R.id.share_news_feed)
        // Share must be visible and enabled once items are selected. It is then invoked through
        // onActionItemClicked directly instead of through the action bar's view.
        assertTrue(share.isVisible && share.isEnabled)
        fragment.onActionItemClicked(fragment.actionMode, share)
        // The dialog is added to the fragment's child manager under export_dialog. Waiting for a
        // non-null view means its view has been created, so callers can use requireView.
        return await { (fragment.childFragmentManager.findFragmentByTag("export_dialog") as? ExportFullScreenDialog)?.takeIf { it.view != null } }
    }

    /** Next, then in the format sheet the chosen formats and Export. */
    private fun ExportFullScreenDialog.export(activity: MainActivity, vararg formats: Int) {
        // Finds the format sheet by its tag on the activity's manager and returns its dialog, or
        // null if there is none.
        fun shown() = (activity.supportFragmentManager.findFragmentByTag("EmailExportBottomSheet") as? BottomSheetDialogFragment)?.dialog
        // The dialog seen before Next is remembered so that a second export from the same dialog
        // waits for a dialog that is not identical (!==) to the earlier one.
        val before = shown()
        // performIdentifierAction returns true only if the menu handled action_next, so the
        // assertion fails when Next is missing or not handled.
        assertTrue(requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_next, 0))
        val sheet = await { shown()?.takeIf { it !== before } }
        // The format sheet must show StandInServer.EMAIL as the recipient.
        assertEquals(StandInServer.EMAIL, sheet.findViewById<TextView>(R.id.shareEmailAddress).text.toString())
        // Each id is the clickable layout of one format, and clicking it chooses that format
        // before Export.
        formats.forEach { sheet.findViewById<View>(it).performClick() }
        sheet.findViewById<Button>(R.id.export_button).performClick()
    }

    @Test
    fun theDialogGroupsSortsAndExportsTheSelectionByEmailAndAsABuiltPdf() {
        // signIn runs before setup(), so MainActivity is created after sign-in.
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = openExport(activity)
        val view = dialog.requireView()
        val items = view.findViewById<RecyclerView>(R.id.report_list)
        // The dialog lists exactly the two items selected in openExport.
        assertEquals(2, items.adapter!!.itemCount)
        view.findViewById<EditText>(R.id.report_title).setText("Week")
        view.findViewById<EditText>(R.id.report_description).setText("Top stories")

        // Group by media type (the items stay), then by contact and sort by headline: both buttons say so and Reset is on.
        fun group(option: GroupByOption) {
            // Opens the group sheet and taps the row at option.ordinal. This assumes the sheet
            // lists its rows in GroupByOption declaration order. The button text then becomes
            // "Group: " followed by the option's label.
            view.findViewById<View>(R.id.filter_group).performClick()
            val groups = await { (activity.supportFragmentManager.findFragmentByTag("GroupByBottomSheet") as? GroupByBottomSheet)?.dialog?.takeIf { it.isShowing } }
            groups.findViewById<RecyclerView>(R.id.recyclerView).row(option.ordinal).performClick()
            awaitTrue { view.findViewById<Button>(R.id.filter_group).text.toString() == "Group: ${option.getLabel(activity)}" }
        }
        group(GroupByOption.MEDIA_TYPE)
        // Grouping by media type keeps both items listed.
        assertEquals(2, items.adapter!!.itemCount)
        group(GroupByOption.MEDIA_CONTACT)
        // Sort keeps its width beside Group and Reset once the row is measured.
        awaitTrue { !view.isLayoutRequested && view.findViewById<View>(R.id.filter_sort).width > 0 }
        view.findViewById<View>(R.id.filter_sort).performClick()
        // Finds a showing DialogFragment dialog by tag. It serves both the sort sheet and the
        // field list that the sheet opens.
        fun sheet(tag: String) = await { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.takeIf { it.isShowing } }
        val sorts = sheet("SortFragment")
        sorts.findViewById<View>(R.id.sort_by_row)!!.performClick()
        // sort_by_row opens a second sheet that lists the sort fields. Its rows are searched only
        // after layout, when childCount is filled.
        val fields = sheet("SortOptionFragment").findViewById<RecyclerView>(R.id.sortRecyclerView)!!
        awaitTrue { !fields.isLayoutRequested && fields.childCount > 0 }
        (0 until fields.childCount).map { fields.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.sortNameTextView).text.toString() == SortOption.HEADLINE.getDisplayName(activity) }.performClick()
        // Apply belongs to the first sort sheet, not to the field list.
        sorts.findViewById<View>(R.id.sort_apply_button)!!.performClick()
        awaitTrue { view.findViewById<Button>(R.id.filter_sort).text.toString() == "Sort: ${SortOption.HEADLINE.getDisplayName(activity)}" }
        // With both grouping and sorting changed from their defaults, Reset must be enabled.
        assertTrue(view.findViewById<View>(R.id.export_reset).isEnabled)
        assertEquals(2, items.adapter!!.itemCount)

        // E-mail alone: the server builds the body of the items and e-mails it to the user.
        val before = sent().size
        // Only the e-mail format is chosen, so exactly one new entry is expected in the server's
        // sent e-mails.
        dialog.export(activity, R.id.emailLayout)
        awaitTrue { sent().size == before + 1 }
        // The to array must hold only the user's address, and the subject must be the report title
        // typed above.
        assertEquals(listOf(StandInServer.EMAIL), sent().last().getAsJsonArray("to").map { it.asString })
        assertEquals("Week", sent().last().str("subject"))
        // The sent state shows in the export dialog's own toast (the format sheet only shows a state it was opened with).
        awaitTrue { view.findViewById<TextView>(R.id.email_text).text.toString() == activity.getString(R.string.email_sent) }

        // PDF and e-mail: PdfBuilderActivity has the server build the PDF, polls it until Completed and shows it in the
        // viewer; the e-mail goes too. The WebView loads nothing here, so the viewer's page is finished by hand.
        val exports = server.state.exports.size
        // Both formats are chosen. The PDF path starts PdfBuilderActivity, which nextActivity
        // takes from the activities started by the main activity.
        dialog.export(activity, R.id.pdfLayout, R.id.emailLayout)
        val pdf = nextActivity(activity) as PdfBuilderActivity
        val web = pdf.findViewById<WebView>(R.id.pdfWebView)
        // The export count was taken before this export. drop skips the older records, so the
        // first remaining record is this export's.
        val export = await { synchronized(server.state) { server.state.exports.values.drop(exports).firstOrNull() } }
        // Waits for the WebView to load a URL ending in exports/<request_id>.pdf, which ties the
        // viewer to this export's server record.
        val url = await { shadowOf(web).lastLoadedUrl?.takeIf { it.endsWith("exports/${export.str("request_id")}.pdf") } }
        // The viewer URL wraps the server's base URL. Passing url as the message shows the actual
        // value if the check fails.
        assertTrue(url, url.startsWith("https://docs.google.com/gview?embedded=true&url=${server.url}"))
        // The server counted two status polls for this export.
        assertEquals(2, export.int("polls"))
        awaitTrue { pdf.findViewById<TextView>(R.id.toast_sent_text).text.toString() == activity.getString(R.string.email_sent) }
        // before + 2 counts one e-mail from the first export and one from this one.
        assertEquals(before + 2, sent().size)
        // onPageFinished is called on the WebViewClient the activity installed, because no real
        // page load happens. That call is what hides the building overlay.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, pdf.findViewById<View>(R.id.view_building_layout).visibility)
        // Going back finishes with RESULT_OK and returns the prospect ids that the server recorded
        // for this export.
        pdf.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).resultCode)
        assertEquals(export.str("prospect_ids"), shadowOf(pdf).resultIntent.getStringExtra("com.dalvitor.saved.prospectids"))
    }

    @Test
    fun failuresAndTheTimeoutTakeTheOverlayDownAndCancelReturnsTheEmailStatus() {
        signIn()
        // Starts PdfBuilderActivity with the extras it reads: the prospect ids, the title, and a
        // flag that e-mail was also chosen.
        fun start(ids: String) = Robolectric.buildActivity(PdfBuilderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PdfBuilderActivity::class.java).putExtra("com.dalvitor.saved.prospectids", ids)
                .putExtra("com.dalvitor.saved.export.title", "Week").putExtra("com.dalvitor.saved.export.email.selected", true)).setup().get()
        // Returns the latest shown AppCompat AlertDialog titled pdf_error_title. lastOrNull yields
        // null while there is none, so await can poll it.
        fun retryDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == RuntimeEnvironment.getApplication().getString(R.string.pdf_error_title) }

        // Items the server doesn't know: both the PDF and the e-mail fail; Cancel leaves with the failed e-mail status.
        val failed = start("1")
        // ViewModelProvider(failed) returns the activity's existing ReportExportViewModel, so this
        // reads the state that the activity itself set.
        awaitTrue { ViewModelProvider(failed)[ReportExportViewModel::class.java].reportState.value == ExportReportState.Failed }
        val dialog = await { retryDialog() }
        assertEquals(View.GONE, failed.findViewById<View>(R.id.view_building_layout).visibility)
        // The negative button is Cancel; pressing it finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        awaitTrue { failed.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).resultCode)
        // The result is CANCELED, yet its intent still carries the e-mail status key with the
        // failed value.
        assertEquals("com.isential.email.sending.status.failed", shadowOf(failed).resultIntent.getStringExtra("com.isential.email.sending.status"))

        // The three-minute limit: TimedOut takes the building overlay down and offers a retry.
        ShadowDialog.reset()
        // ShadowDialog.reset() has cleared the earlier dialogs, so retryDialog finds only this
        // activity's. The first server item's prospect id is a request the server knows, so the
        // building overlay stays up.
        val building = start(server.state.items.first().prospectId.toString())
        assertEquals(View.VISIBLE, building.findViewById<View>(R.id.view_building_layout).visibility)
        // The timeout state is set on the ViewModel directly instead of waiting out the limit.
        ViewModelProvider(building)[ReportExportViewModel::class.java].setReportState(ExportReportState.TimedOut)
        await { retryDialog() }
        assertEquals(View.GONE, building.findViewById<View>(R.id.view_building_layout).visibility)
    }
}
