/*
 * Drives the Reports tab of `MainActivity` end to end: listing and search, creating reports,
 * adding feed items, editing, deleting, previewing, PDF export and e-mail. Six reports are put on
 * the server once for the class. Each test then signs in, opens the tab, and reads results back
 * through `report` and `itemIds`, which take the server state's lock because the server answers on
 * other threads. Every wait goes through the local `await`, which idles the main looper;
 * `finishDownload` does the download manager's part for preview and export.
 */
package com.dalvitor.mediaportal.reports

import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.newsfeed.adapter.ReportsViewModel
import app.reports.AddToReportAdapter
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.reports.ReportDetailsFragment
import com.dalvitor.mediaportal.presentation.main.reports.ReportsFragment
import com.dalvitor.mediaportal.presentation.main.reports.export.PreviewReportPdfFragment
import com.dalvitor.mediaportal.presentation.main.topicFeed.FeedFragment
import com.dalvitor.mediaportal.standin.int
import com.dalvitor.mediaportal.standin.obj
import com.dalvitor.mediaportal.standin.objects
import com.dalvitor.mediaportal.standin.str
import com.dalvitor.mediaportal.standin.touch
import com.dalvitor.mediaportal.standin.tree
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ReportsTest : StandInTest() {

    /**
     * Reassigned by one test when it builds a second activity; every helper reads this field.
     */
    private lateinit var activity: MainActivity

    @Before
    fun openReportsTab() {
        // The session is stored before the activity is built; the tab is then selected, and the
        // list must show rows before any test body runs.
        signIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.reportsFragment
        await { rows(R.id.rvReports).isNotEmpty() }
    }

    /** Runs the main looper until [done] holds (the server answers on other threads). */
    private fun await(done: () -> Boolean) {
        // 200 rounds, each moving the looper clock 100 ms and sleeping 25 ms in real time: 20 s of
        // looper time and at least 5 s of real time before giving up.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(25)
        }
        // The failure message names the current screen and dumps its view tree.
        throw AssertionError("timed out at " + screen() + " " + screen().view?.let { dump(it) })
    }

    /**
     * The navigation host's primary fragment is the screen on display; `!!` fails if there is
     * none.
     */
    private fun screen(): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * Looks the id up in the current screen only, not in sheets or dialogs.
     */
    private fun <T : View> view(id: Int): T = screen().requireView().findViewById(id)

    /**
     * Leaf texts show in quotes, marked hidden when not visible; other leaves show their class
     * name, and groups list their children in brackets.
     */
    private fun dump(v: View): String = if (v is android.view.ViewGroup) (0 until v.childCount).joinToString(",", "[", "]") { dump(v.getChildAt(it)) }
        else if (v is TextView) "'${v.text}'${if (v.visibility == View.VISIBLE) "" else "(hidden)"}" else v.javaClass.simpleName

    /**
     * Unlike `view`, yields false instead of failing when the screen has no view or lacks the id.
     */
    private fun has(id: Int) = screen().view?.findViewById<View>(id) != null

    /** A sheet's view; sheets that set their content on the dialog have no fragment view. */
    private fun sheet(tag: String): View = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).let { it.view ?: it.requireDialog().window!!.decorView }

    /** Clicks [id] once the 700 ms throttle of the create screen's buttons has passed, as a user would. */
    private fun clickLater(id: Int) {
        // 800 ms of looper time is 100 ms past the throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        view<View>(id).performClick()
    }

    /**
     * Takes the list from `root` when it is given and holds one, otherwise from the current
     * screen; `findViewById` on a missing list fails on the cast.
     */
    private fun rows(id: Int, root: View? = null): List<View> =
        (root?.findViewById<RecyclerView>(id) ?: view<RecyclerView>(id)).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Titles as the rows show them, with the item count in parentheses, e.g. `Board brief (1)` for
     * its one item.
     */
    private fun titles() = rows(R.id.rvReports).map { it.findViewById<TextView>(R.id.reportTitleText).text.toString() }

    /**
     * Finds a server report by exact title under the state's lock; null once the report is
     * deleted.
     */
    private fun report(title: String) = synchronized(server.state) { server.state.reports.values.firstOrNull { it.str("reportTitle") == title } }

    /** Opens the report [title] from the list and waits for its items. */
    private fun open(title: String) {
        // Matches by prefix because the row title carries the item count.
        rows(R.id.rvReports).first { it.findViewById<TextView>(R.id.reportTitleText).text.startsWith(title) }.performClick()
        // Waits for the details screen and at least one item row.
        await { has(R.id.rvReportItems) && itemRows().isNotEmpty() }
    }

    /**
     * Keeps only rows that have a headline view.
     */
    private fun itemRows() = rows(R.id.rvReportItems).filter { it.findViewById<View>(R.id.tvHeadline) != null }

    /** Clicks [button] on the details screen's menu sheet. */
    private fun menuSheet(button: Int) {
        // Opens the sheet through the activity's option item, then waits until the wanted button
        // exists and is enabled.
        shadowOf(activity).clickMenuItem(R.id.action_report_option)
        await { activity.supportFragmentManager.findFragmentByTag("ReportDetailsMenuBottomSheet")?.view?.findViewById<View>(button)?.isEnabled == true }
        sheet("ReportDetailsMenuBottomSheet").findViewById<View>(button).performClick()
    }

    /** Does the system's part of the pending download: its file is fetched from the server, then its end is broadcast. */
    private fun finishDownload() {
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        var id = -1L
        // Picks the highest request ID from 0 to 99 that is not yet successful; because finished
        // requests are marked successful, a second export finds its new request. -1 keeps the wait
        // going.
        await { id = (0L..99).lastOrNull { downloads.getRequest(it)?.let { r -> shadowOf(r).status != DownloadManager.STATUS_SUCCESSFUL } == true } ?: -1; id >= 0 }
        val request = shadowOf(downloads.getRequest(id))
        // Fetches the file from the request's URL and writes it where the app asked, creating the
        // folders first.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
        // Marked successful so later calls skip this request.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The broadcast carries the request ID, as the system's completion notice does.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    /**
     * Item IDs across sections in the order the server holds them.
     */
    private fun itemIds(title: String) = report(title)!!.objects("_sections").flatMap { it.objects("items") }.map { it.int("mediaItemId") }

    companion object {
        /**
         * Runs once before the class, so all tests share these reports; each test works on its own
         * title.
         */
        @BeforeClass @JvmStatic
        fun addReports() {
            addReport("Board brief", 700009)
            // Five reports with the items 700001 and 700002; Board brief holds only 700009.
            listOf("Details target", "Edit target", "Preview target", "Export target", "Email target").forEach { addReport(it, 700001, 700002) }
        }

        /** A report of the signed-in user on the server, holding [items]. */
        fun addReport(title: String, vararg items: Int) = synchronized(server.state) {
            // The report is stored under a new id, filled with the server's defaults, and given
            // one Headlines section whose items all carry topic 1.
            val id = server.state.nextId()
            server.state.reports[id] = server.state.reportDefaults(obj("reportId" to id, "reportTitle" to title, "userId" to 1001)).apply {
                add("_sections", tree(listOf(obj("sectionId" to "s-$id", "sectionName" to "Headlines", "items" to items.map { obj("mediaItemId" to it, "topicId" to 1) }))))
                touch(this)
            }
        }
    }

    @Test
    fun listsReportsSearchesByTitleAndSelects() {
        // Both titles carry their item counts.
        assertTrue(titles().contains("Board brief (1)"))
        assertTrue(titles().contains("Weekly energy wrap (3)"))

        view<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_report_search, 0)
        view<EditText>(R.id.searchBarEditText).setText("week")
        // Typed in two steps; only the final text decides the list.
        view<EditText>(R.id.searchBarEditText).setText("weekly")
        // Lower-case `weekly` matches `Weekly energy wrap`, and Board brief is filtered out.
        await { titles() == listOf("Weekly energy wrap (3)") }

        view<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_report_option, 0)
        await { activity.supportFragmentManager.findFragmentByTag("TopicsMenuOptionBottomSheet")?.view != null }
        // Confirming in the options sheet puts the list into selection mode with checkboxes.
        sheet("TopicsMenuOptionBottomSheet").findViewById<View>(R.id.reportConfirmButton).performClick()
        await { rows(R.id.rvReports)[0].findViewById<View>(R.id.checkBox).visibility == View.VISIBLE }
        rows(R.id.rvReports)[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Selecting one row sets the action mode's title to the count, "1".
        assertEquals("1", (screen() as com.dalvitor.mediaportal.presentation.main.reports.ReportsFragment).actionMode!!.title)
    }

    @Test
    fun createsReportWithNameAndTemplate() {
        view<View>(R.id.fab).performClick()
        await { has(R.id.etReportName) }
        view<EditText>(R.id.etReportName).setText("Energy brief")
        // Next enables once a name is typed.
        await { view<View>(R.id.buttonNext).isEnabled }
        view<View>(R.id.buttonNext).performClick()
        await { (view<View>(R.id.flDropdownTemplateSelect) as com.google.android.material.textfield.TextInputLayout).editText!!.text.isNotEmpty() }
        val templates = (view<View>(R.id.flDropdownTemplateSelect) as com.google.android.material.textfield.TextInputLayout).editText as AutoCompleteTextView
        // Calls the dropdown's click listener directly with position 1, the second entry; the
        // saved report must carry template 401.
        templates.onItemClickListener.onItemClick(null, null, 1, 0)
        await { view<TextView>(R.id.buttonNext).isEnabled }
        // The create screen's buttons are throttled, hence the delayed click.
        clickLater(R.id.buttonNext)

        // After creating, the app returns to the list once the server holds the report.
        await { report("Energy brief") != null && screen() is com.dalvitor.mediaportal.presentation.main.reports.ReportsFragment }
        assertEquals(401, report("Energy brief")!!.int("reportTemplateId"))
        // A new report is listed with zero items.
        await { titles().contains("Energy brief (0)") }
        assertTrue(activity.findViewById<View>(R.id.bottom_nav).isShown)
    }

    @Test
    fun addsFeedItemsFromTheSheetAndAddsAndCreates() {
        // A report of its own, so the result can be checked against the one starting item 700001.
        addReport("Sheet target", 700001)
        // The activity-scoped view model, built through the activity's factory.
        val viewModel = ViewModelProvider(activity, activity.viewModelFactory)[ReportsViewModel::class.java]
        val selected = NewsFeed(mediaItemId = "700004", parentId = null, prospectId = "", topicId = 2)
        // On a chosen report, the listener asks the view model to add item 700004 to it and closes
        // the sheet.
        val listener = object : AddToReportAdapter.OnAddToReportListener {
            override fun onReportSelected(report: NewReport) {
                viewModel.createReportsFromNewsFeeds(listOf(selected), listOf(report))
                activity.dismissAddToReport()
            }
        }
        activity.showAddToReport(listener) {}
        // `sheet` throws until the fragment exists; `runCatching` turns that into false so the
        // wait goes on.
        await { runCatching { rows(R.id.rvReports, sheet("AddToReportBottomSheet")).isNotEmpty() }.getOrDefault(false) }
        rows(R.id.rvReports, sheet("AddToReportBottomSheet"))
            .first { it.findViewById<TextView>(R.id.tvReportTitle).text.startsWith("Sheet target") }.performClick()
        // The added item follows the existing one.
        await { itemIds("Sheet target") == listOf(700001, 700004) }
        // The app has its answer and the first sheet is gone before the second one opens.
        await { viewModel.reportResult.value != null && activity.supportFragmentManager.findFragmentByTag("AddToReportBottomSheet") == null }

        // Add and create from the all-topics feed's selection in a new start, the Reports tab unopened:
        // a taken name is refused and the templates are listed.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The new activity replaces the field, so every helper now reads it; Feed is selected
        // without the Reports tab being opened.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.feedFragment
        await { (screen() as? FeedFragment)?.newsFeedAdapter?.currentList?.isNotEmpty() == true }
        val feed = screen() as FeedFragment
        // Measured unbounded and laid out at 1080 by 4000 pixels so the list has rows to click.
        val list = view<RecyclerView>(R.id.rvNewsFeed).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        // The second row is used, or the first if there is no second.
        val row = (list.findViewHolderForAdapterPosition(1) ?: list.findViewHolderForAdapterPosition(0))!!.itemView.findViewById<View>(R.id.itemContainer)
        // A long press starts selection mode; the click after it selects the row.
        row.performLongClick()
        await { feed.actionMode != null }
        row.performClick()
        await { feed.newsFeedAdapter.selectedItemsView.size == 1 }
        // The selected item's ID, later expected as the only item of the new report.
        val chosen = feed.newsFeedAdapter.selectedItemsView.values.first().mediaItemId.toInt()
        // Calls the action mode's handler directly with the Add to report item.
        feed.onActionItemClicked(feed.actionMode, feed.actionMode!!.menu.findItem(R.id.add_to_report))
        await { activity.supportFragmentManager.findFragmentByTag("AddToReportBottomSheet")?.isResumed == true }
        sheet("AddToReportBottomSheet").findViewById<View>(R.id.addAndCreateReport).performClick()
        await { has(R.id.etReportName) }
        // Types a name the list already has, inside the wait, until Next turns disabled.
        await { view<EditText>(R.id.etReportName).setText("Weekly energy wrap"); !view<View>(R.id.buttonNext).isEnabled }
        view<EditText>(R.id.etReportName).setText("From the feed")
        await { view<View>(R.id.buttonNext).isEnabled }
        view<View>(R.id.buttonNext).performClick()
        // On the second step Next reads Create.
        await { view<TextView>(R.id.buttonNext).text == activity.getString(R.string.create) }
        val templates = (view<View>(R.id.flDropdownTemplateSelect) as com.google.android.material.textfield.TextInputLayout).editText as AutoCompleteTextView
        // Three templates are listed, and the field shows the no-template placeholder.
        await { templates.adapter.count == 3 && templates.text.toString() == activity.getString(R.string.input_placeholder_report_no_template) }
        clickLater(R.id.buttonNext)
        // The report may not exist yet; `let` keeps the value null until it does.
        await { report("From the feed")?.let { itemIds("From the feed") } == listOf(chosen) }
    }

    @Test
    fun detailsRemoveSelectedItemsShareTheCustomLinkAndDeleteAfterTypingDelete() {
        open("Details target")
        // Two items, as added in `addReports`.
        assertEquals(2, itemRows().size)
        menuSheet(R.id.SELECT_BUTTON)
        await { itemRows()[0].findViewById<View>(R.id.checkBox).isShown }
        // Selects the first row, then deletes it through the action mode.
        itemRows()[0].findViewById<View>(R.id.itemContainer).performClick()
        val details = screen() as ReportDetailsFragment
        details.onActionItemClicked(details.actionMode, details.actionMode!!.menu.findItem(R.id.action_delete_items))
        await { itemIds("Details target").size == 1 && itemRows().size == 1 }

        menuSheet(R.id.SHARE_CUSTOM_LINK_BUTTON)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        // The shared text ends with `?key=` and the report's `_key` from the server.
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("?key=" + report("Details target")!!.str("_key")))

        menuSheet(R.id.DELETE_BUTTON)
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.buttonDelete) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // The word DELETE is typed into the dialog's field before its button is pressed.
        dialog.findViewById<EditText>(R.id.deleteTextInputEditText).setText("DELETE")
        dialog.findViewById<View>(R.id.buttonDelete).performClick()
        // The report is gone from the server and the app is back on the list.
        await { report("Details target") == null && screen() is ReportsFragment }
    }

    @Test
    fun removesEveryItemThenEditsTitleAndTemplateAndSaves() {
        open("Edit target")
        menuSheet(R.id.SELECT_BUTTON)
        await { itemRows()[0].findViewById<View>(R.id.checkBox).isShown }
        val details = screen() as ReportDetailsFragment
        // Select all, then delete, removes both items.
        details.onActionItemClicked(details.actionMode, details.actionMode!!.menu.findItem(R.id.action_select_all))
        details.onActionItemClicked(details.actionMode, details.actionMode!!.menu.findItem(R.id.action_delete_items))
        // The rows go with the last items, under "no items yet"; the message shows once, not again on coming back.
        await { itemIds("Edit target").isEmpty() && view<View>(R.id.emptyLayout).isShown && itemRows().isEmpty() }
        // Counted here so that the check below allows exactly one toast, from the save.
        val toasts = ShadowToast.shownToastCount()
        menuSheet(R.id.EDIT_BUTTON)
        await { has(R.id.btnSave) && view<EditText>(R.id.etReportName).text.isNotEmpty() }
        val templates = (view<View>(R.id.tilReportTemplate) as com.google.android.material.textfield.TextInputLayout).editText as AutoCompleteTextView
        await { templates.adapter.count == 3 }
        view<EditText>(R.id.etReportName).setText("Edited target")
        // Position 2, the third entry, saved as template 402.
        templates.onItemClickListener.onItemClick(null, null, 2, 0)
        view<View>(R.id.btnSave).performClick()
        // After saving, the app is back on the details, still showing the empty layout.
        await { report("Edited target")?.int("reportTemplateId") == 402 && screen() is ReportDetailsFragment && has(R.id.emptyLayout) }
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun previewBuildsTheHtmlOutputDownloadsAndShowsIt() {
        open("Preview target")
        shadowOf(activity).clickMenuItem(R.id.action_report_preview)
        // Preview asks the download manager for the HTML output; `finishDownload` serves it.
        finishDownload()
        await { shadowOf(view<WebView>(R.id.webViewReport)).lastLoadedUrl != null }
        // The page's file is read back from disk through the loaded URL.
        val file = File(shadowOf(view<WebView>(R.id.webViewReport)).lastLoadedUrl.removePrefix("file:///"))
        assertTrue(file.readText().contains("Preview target"))
        // The loading image and text are hidden once the page is loaded.
        assertTrue(!view<View>(R.id.imageClockwise).isShown && !view<View>(R.id.textReportPreview).isShown)
    }

    @Test
    fun exportsPdfDownloadsPreviewsAndSharesItThroughTheFileProvider() {
        open("Export target")
        menuSheet(R.id.EXPORT_PDF_BUTTON)
        finishDownload()
        await { screen() is PreviewReportPdfFragment }
        shadowOf(activity).clickMenuItem(R.id.menuShare)
        // The share goes through a chooser; the actual intent is its `EXTRA_INTENT`.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The authority of the app's file provider.
        assertEquals("com.dalvitor.mediaportal.provider", uri.authority)
        // Reading through the content resolver shows the provider serves the file; a PDF begins
        // with `%PDF`.
        assertTrue(String(activity.contentResolver.openInputStream(uri)!!.readBytes()).startsWith("%PDF"))
        // A second export from the details in the same visit is built and downloaded again.
        activity.onBackPressedDispatcher.onBackPressed()
        await { screen() is ReportDetailsFragment }
        menuSheet(R.id.EXPORT_PDF_BUTTON)
        finishDownload()
        await { screen() is PreviewReportPdfFragment }
        // The preview afterwards shows the HTML output alone, not the PDF first.
        activity.onBackPressedDispatcher.onBackPressed()
        await { screen() is ReportDetailsFragment }
        shadowOf(activity).clickMenuItem(R.id.action_report_preview)
        await { has(R.id.webViewReport) }
        // No page loaded yet: the earlier PDF is not shown before the new download.
        assertEquals(null, shadowOf(view<WebView>(R.id.webViewReport)).lastLoadedUrl)
        finishDownload()
        await { shadowOf(view<WebView>(R.id.webViewReport)).lastLoadedUrl?.endsWith(".html") == true }
    }

    /** Opens the recipient picker of the report "Email target": Send email, its settings, then add recipients. */
    private fun openRecipientPicker() {
        open("Email target")
        menuSheet(R.id.SEND_EMAIL_BUTTON)
        await { has(R.id.layoutSettings) }
        view<View>(R.id.layoutSettings).performClick()
        await { has(R.id.addRecipients) }
        view<View>(R.id.addRecipients).performClick()
    }

    /** Users picked as recipients leave the picker's list and stay out of it while others are picked. */
    @Test
    fun pickedUsersLeaveTheRecipientPicker() {
        openRecipientPicker()
        // Empty while the list is off screen, so a wait can poll before the picker opens.
        fun users() = if (has(R.id.recipientList)) rows(R.id.recipientList).map { it.findViewById<TextView>(R.id.username).text.toString() } else emptyList()
        await { users().size > 1 }
        val picked = users().take(2)
        // Picking the top user moves the second one up to first.
        rows(R.id.recipientList)[0].performClick()
        await { users().firstOrNull() == picked[1] }
        rows(R.id.recipientList)[0].performClick()
        await { picked.none { it in users() } }
    }

    @Test
    fun emailsTheReportNowToAnAddedAddress() {
        openRecipientPicker()
        await { has(R.id.etSearchRecipient) }
        // Typing an address and pressing Done adds it as a recipient.
        view<EditText>(R.id.etSearchRecipient).apply { setText("guest@example.org") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        view<View>(R.id.btnSend).performClick()
        await { has(R.id.addRecipients) }
        activity.onBackPressedDispatcher.onBackPressed()
        await { has(R.id.btnSendReport) && view<View>(R.id.btnSendReport).isEnabled }
        view<View>(R.id.btnSendReport).performClick()
        // The server records the sent mail; the check runs under its lock.
        await { synchronized(server.state) { server.state.sentEmails.any { it.toString().contains("guest@example.org") } } }

        // Later: today at 12:00 AM is refused until the day moves to tomorrow; then 09:00 AM, which the message names and the server keeps.
        rows(R.id.rvUsers)[1].performClick()
        // Sets the picker's date; `DatePickerDialog` counts months from 0, hence `monthValue - 1`.
        fun pickDay(day: java.time.LocalDate) {
            view<View>(R.id.etDate).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(day.year, day.monthValue - 1, day.dayOfMonth) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Opens the time dropdown and clicks the given slot position; the popup's content is
        // either the list itself or a group holding it first.
        fun pickSlot(slot: Int) {
            view<View>(R.id.etTime).performClick()
            (shadowOf(activity.application).latestPopupWindow.contentView as ViewGroup).let { it as? ListView ?: it.getChildAt(0) as ListView }.performItemClick(null, slot, 0)
        }
        val tomorrow = java.time.LocalDate.now().plusDays(1)
        pickDay(java.time.LocalDate.now())
        pickSlot(0)
        // The date error shows and sending is disabled.
        await { view<View>(R.id.tvDateSelectionError).visibility == View.VISIBLE && !view<View>(R.id.btnSendReport).isEnabled }
        pickDay(tomorrow)
        await { view<View>(R.id.tvDateSelectionError).visibility == View.GONE }
        pickSlot(36)
        await { view<View>(R.id.btnSendReport).isEnabled }
        view<View>(R.id.btnSendReport).performClick()
        // Stored as the date, a space and the 12-hour time, e.g. tomorrow's ISO date followed by
        // `09:00 AM`.
        await { report("Email target")!!.getAsJsonObject("_settings")?.str("timeToSend") == "$tomorrow 09:00 AM" }
        // The toast names the report and the same date and time.
        await { ShadowToast.getTextOfLatestToast() == "Email target will be sent on $tomorrow 09:00 AM" }
    }
}
