/*
 * Shows one report's items in a list and lets the user run report actions on it: preview, edit,
 * export, email, share a custom link, delete the report, and remove items through a multi-select
 * action mode. All data lives in a ReportsViewModel scoped to the host activity. The fragment
 * pushes user actions into that ViewModel and reacts to its LiveData streams for list state, save
 * results, operation results, custom links and share intents. Stale results are cleared in
 * onCreate and onDestroyView, and report state is reset in onDestroy, because the shared ViewModel
 * outlives this fragment.
 */
package com.dalvitor.mediaportal.presentation.main.reports

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.iterator
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import app.base.BaseFragment
import app.topics.ui.ReportDetailsMenuSheet
import app.feed3.ListState
import app.report.CustomLinkState
import app.newsfeed.adapter.NewsFeedAdapter
import app.newsfeed.adapter.ReportDetailsDirections
import app.newsfeed.adapter.ReportOperationResult
import app.newsfeed.adapter.ReportSaveResult
import app.newsfeed.adapter.ReportsViewModel
import app.util.DeviceInfo
import app.util.makeGone
import app.util.makeVisible
import app.util.setLightStatusBar

import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewReport

import kotlinx.android.synthetic.main.dialog_delete_report.view.*
import kotlinx.android.synthetic.main.fragment_report_items.*

import javax.inject.Inject

/**
 * This fragment is showing details of report.
 */
class ReportDetailsFragment : BaseFragment(), ActionMode.Callback {

    /**
     * Injected before use and passed to the list adapter, so injection must have happened before
     * onViewCreated builds the adapter.
     */
    @Inject
    lateinit var deviceProperties: DeviceInfo

    override val layoutId: Int get() = R.layout.fragment_report_items

    /**
     * Scoped to the activity, so the edit, preview, export and email screens read the same
     * instance and see what setNewReport stored here.
     */
    private val reportsViewModel: ReportsViewModel by activityViewModels { viewModelFactory }

    /**
     * The cast runs on first access and throws ClassCastException if the host is not an
     * AppCompatActivity.
     */
    private val appCompatActivity by lazy { activity as AppCompatActivity }
    /**
     * Non-null only while the selection action mode is running; it is readable from outside but
     * only this fragment assigns it.
     */
    var actionMode: ActionMode? = null
        private set
    private lateinit var reportItemsRvAdapter: NewsFeedAdapter

    private lateinit var reportDetailsMenuBottomSheet: ReportDetailsMenuSheet
    /**
     * Once set to true, every later showReportMenu call dismisses the previous sheet before
     * building a new one.
     */
    private var menuSheetShown: Boolean = false

    /**
     * A LiveData hands its last value to each new observer, so the results are nulled here to stop
     * an old result from triggering a message or navigation when this screen opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset report save result state
        reportsViewModel.getReportSaveResult().value = null
        // Reset report operation result state
        reportsViewModel.getReportOperationResult().value = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel flags are read here, so the adapter must be created after the toolbar, and
        // the observers after the adapter they write into.
        reportsViewModel.setRefreshing(false)
        setUpToolbar()
        setUpRecyclerView()
        clearSearchText()
        observeNewsFeedState()
        observeOperationResult()
        observeSaveResult()
        observeShareIntent()
    }

    private fun setUpRecyclerView() {

        val listener = object : NewsFeedAdapter.OnItemListener {
            override fun onItemSelected(position: Int) {
                // Removes just the tapped item, wrapped in a one-element list, through the same
                // ViewModel call the action-mode delete uses.
                reportsViewModel.removeNewsFeeds(
                    listOf(reportItemsRvAdapter.newsFeeds[position])
                )
            }

            override fun onItemClick(view: View, position: Int) {
                // Delete is only enabled here, once at least one item is selected;
                // onPrepareActionMode is where it starts out disabled.
                if (reportItemsRvAdapter.selectedFeeds.isNotEmpty()) {
                    actionMode?.let { setDeleteEnabled(it.menu, true) }
                }
            }
        }

        reportItemsRvAdapter = NewsFeedAdapter(
            context = requireContext(),
            deviceProperties = deviceProperties,
            onItemListener = listener
        )
        // Display options are read once from the ViewModel when the adapter is built, so a later
        // change of user type is not picked up until the view is recreated.
        reportItemsRvAdapter.setDisplayOptions(
            reportsViewModel.isPremiumUserValue(),
            reportsViewModel.isAdminUserValue()
        )

        reportItemsRvAdapter.setShowImages(reportsViewModel.isTrialUserValue())

        rvReportItems.apply {
            adapter = reportItemsRvAdapter
        }
    }

    private fun setUpToolbar() {
        // The title is set only when a current report exists; otherwise the action bar keeps its
        // previous title.
        reportsViewModel.currentReport?.let {
            appCompatActivity.supportActionBar?.title = it.reportTitle
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_report_details, menu)

        // Inside this branch isReadOnlyReport() is true, so every item except index 1 gets
        // isVisible = false. The End list state invalidates the menu, which makes this method run
        // again with the current flag.
        if (reportsViewModel.isReadOnlyReport()) {
            for (i in 0 until menu.size()) {
                // Keep the second menu item visible for read-only reports
                if (i != 1) {
                    menu.getItem(i).isVisible = !reportsViewModel.isReadOnlyReport()
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Every item, handled or not, returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_report_option -> showReportMenu()
            R.id.action_report_preview -> {
                // The current report is copied into the ViewModel's new-report slot so the preview
                // screen has something to show; edit and export do the same, while email navigates
                // without it.
                reportsViewModel.currentReport?.let {
                    reportsViewModel.setNewReport(it)
                }

                val action = ReportDetailsDirections.actionToPreviewReport()
                findNavController().navigate(action)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showReportMenu() {
        if (menuSheetShown) {
            reportDetailsMenuBottomSheet.dismiss()
        }

        // Each call builds a new sheet and wires its six callbacks to the current ViewModel, so
        // the handlers always see the latest currentReport.
        reportDetailsMenuBottomSheet = ReportDetailsMenuSheet.create(reportsViewModel)
        reportDetailsMenuBottomSheet.onSixthAction {
            reportsViewModel.currentReport?.let {
                reportsViewModel.setNewReport(it)

                // Navigate to report edit fragment
                val action = ReportDetailsDirections.actionToEditReport()
                findNavController().navigate(action)
            }
        }
        reportDetailsMenuBottomSheet.onSecondAction {
            reportsViewModel.currentReport?.let {
                // The link result comes back through getCustomLinkState, which is observed in
                // observeNewsFeedState and leads to a share intent.
                reportsViewModel.fetchCustomLink(it)
            }
        }
        reportDetailsMenuBottomSheet.onFourthAction {
            val action = ReportDetailsDirections.actionToEmailReport()
            findNavController().navigate(action)
        }
        reportDetailsMenuBottomSheet.onThirdAction {
            // Starts selection mode; what happens next is driven by the ActionMode callbacks
            // further down.
            setActionModeEnabled(true)
        }
        reportDetailsMenuBottomSheet.onFifthAction {
            reportsViewModel.currentReport?.let {
                showDeleteReportDialog(it)
            }
        }
        reportDetailsMenuBottomSheet.onFirstAction {
            reportsViewModel.currentReport?.let { reportsViewModel.setNewReport(it) }
            val action = ReportDetailsDirections.actionToExportReport()
            findNavController().navigate(action)
        }
        reportDetailsMenuBottomSheet.show(
            requireActivity().supportFragmentManager,
            "ReportDetailsMenuBottomSheet"
        )

        // Set the menu shown state to true
        menuSheetShown = true
    }

    /**
     * @param newState - `true` - put Action Bar in Action Mode
     *                   `false` - restore normal Action Bar Settings.
     */
    private fun setActionModeEnabled(newState: Boolean) {
        // The adapter switches its selection mode first, then the list is redrawn to show the
        // change. The light status bar is turned off while the action mode is up.
        reportItemsRvAdapter.setSelectionMode(newState)
        rvReportItems.invalidate()
        requireActivity().setLightStatusBar(!newState)

        if (newState) {
            // The null check stops a second action mode from starting when the option is picked
            // twice.
            if (actionMode == null) {
                actionMode = requireActivity().startActionMode(this)
            }
        } else {
            // When the user closes the mode, onDestroyActionMode calls back into this method with
            // false, so the adapter and status bar are restored both then and when the code closes
            // the mode.
            actionMode?.finish()
            actionMode = null
        }
    }

    private fun setDeleteEnabled(menu: Menu, enabled: Boolean) {

        // Goes through every menu item and only changes the one whose id is action_delete_items,
        // so the other action items are left as they are.
        menu.iterator().forEach {
            if (it.itemId == R.id.action_delete_items) {
                it.isEnabled = enabled
            }
        }
    }

    private fun clearSearchText() {
        tvReportTitle.setText("")
    }

    private fun observeSaveResult() {
        reportsViewModel.getReportSaveResult().observe(viewLifecycleOwner) { result ->
            if (result != null) {
                // SavedResult shows a message built from the report name and then leaves the
                // screen with navigateUp; SaveErrorResult is passed to the error component.
                if (result is ReportSaveResult.SavedResult) {
                    mainActivity.showSuccessMessage(
                        getString(R.string.specific_topic_deleted, result.reportName),
                        true
                    )
                    findNavController().navigateUp()
                } else if (result is ReportSaveResult.SaveErrorResult) {
                    errorComponent.showError(result.exception)
                }
            }
        }
    }

    private fun observeOperationResult() {
        reportsViewModel.getReportOperationResult().observe(viewLifecycleOwner) { result ->

            if (result is ReportOperationResult.CountResult) {
                val totalItems: Int = result.totalItems
                val items = requireContext().resources.getQuantityString(
                    R.plurals.items_remove_from_report,
                    totalItems,
                    totalItems
                )

                mainActivity.showSuccessMessage(items)
                // finish() triggers onDestroyActionMode, which leaves selection mode; then the
                // adapter's selection is cleared so no stale items stay selected.
                actionMode?.finish()
                // Clear multi selection
                reportItemsRvAdapter.clearSelection()
            } else if (result is ReportOperationResult.EmptyResult) {
                // Do nothing
            } else if (result is ReportOperationResult.ErrorResult) {
                errorComponent.showError(result.exception)
            }
        }
    }

    private fun observeNewsFeedState() {
        // The adapter gets every state, including Loading and Error, before the branch below
        // handles the layout.
        reportsViewModel.getNewsFeedListState().observe(viewLifecycleOwner) { listState ->
            reportItemsRvAdapter.setNetworkState(listState)
            when (listState) {
                is ListState.Success -> {
                    emptyLayout.makeGone()

                    // Each Success replaces the whole list rather than appending to it.
                    reportItemsRvAdapter.replaceNewsFeeds(listState.data)

                    // Show the header layout
                    reportItemsRvAdapter.showHeader()
                }
                is ListState.Loading -> Unit
                is ListState.End -> {
                    emptyLayout.makeVisible()
                    // Rebuilds the options menu so onCreateOptionsMenu checks the read-only flag
                    // again.
                    androidx.core.app.ActivityCompat.invalidateOptionsMenu(requireActivity())
                }
                is ListState.Error -> errorComponent.showError(listState.exception)
            }
        }

        reportsViewModel.getCustomLinkState().observe(viewLifecycleOwner) { event ->

            event.contentIfNotHandled?.let { linkState ->
                when (linkState) {
                    is CustomLinkState.Loaded -> {
                        val customLink = linkState.customLink
                        // Ensure ID and Key are not null before sharing
                        if (customLink.id != null && customLink.key != null) {
                            val shareIntentText: String =
                                getString(
                                    R.string.custom_link_backbone,
                                    customLink.id,
                                    customLink.key
                                )
                            reportsViewModel.shareCustomLink(shareIntentText)
                        }
                    }
                    is CustomLinkState.Failure -> {
                        mainActivity.showErrorMessage(getString(R.string.generic_error))
                    }
                }
            }
        }
    }

    private fun observeShareIntent() {
        // Also gated by contentIfNotHandled, so the share chooser is not started again for the
        // same event when the observer re-attaches.
        reportsViewModel.getShareIntent().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                startActivity(it)
            }
        }
    }

    private fun showDeleteReportDialog(report: NewReport) {

        val dialogBuilder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        // The dialog layout is inflated with no parent because the AlertDialog adopts it through
        // setView.
        val deleteView: View = inflater.inflate(R.layout.dialog_delete_report, null)
        val deleteTextView = deleteView.buttonDelete
        val cancelTextView = deleteView.buttonCancel
        val enterDeleteText = deleteView.deleteTextInputEditText
        enterDeleteText.hint = getString(R.string.type_delete)
        dialogBuilder.setTitle(getString(R.string.delete_permanently))
        dialogBuilder.setMessage(getString(R.string.delete_report_message))
        // Delete starts disabled and greyed out; only the text watcher below enables it.
        deleteTextView.isEnabled = false
        // Resources.getColor(int, Theme) exists only from API 23, so older devices keep the
        // button's default color at first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deleteTextView.setTextColor(
                resources.getColor(R.color.neutral_700_base, null)
            )
        }
        enterDeleteText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val typedText = s.toString()
                // The match is exact and case-sensitive against the delete string uppercased in
                // the default locale. For example, if that string were "delete", only "DELETE"
                // would enable the button.
                if (typedText.equals(getString(R.string.delete).toUpperCase(), ignoreCase = false)) {
                    deleteTextView.isEnabled = true
                    deleteTextView.setTextColor(resources.getColor(R.color.red_900, null))
                } else {
                    deleteTextView.isEnabled = false
                    deleteTextView.setTextColor(
                        resources.getColor(R.color.neutral_700_base, null)
                    )
                }
            }
        })

        dialogBuilder.setView(deleteView)
        val alertDialog = dialogBuilder.create()
        alertDialog.show()

        // The dialog closes before deleteReport is requested, and nothing else handles the result
        // here.
        deleteTextView.setOnClickListener {
            alertDialog.dismiss()
            reportsViewModel.deleteReport(report)
        }

        cancelTextView.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.action_select_all -> {
                reportItemsRvAdapter.selectAll()
                actionMode?.let { setDeleteEnabled(it.menu, true) }
            }
            // Sends all selected items at once; the CountResult observer then shows the count,
            // closes the mode and clears the selection.
            R.id.action_delete_items -> reportsViewModel.removeNewsFeeds(reportItemsRvAdapter.selectedFeeds)
        }
        // Returning false here has no effect on the action mode, which stays open after Select
        // all.
        return false
    }

    /**
     * Returning true is what lets the action mode start; returning false would cancel it.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {

        mode?.menuInflater?.inflate(R.menu.menu_report_details_action_mode, menu)
        mode?.title = getString(R.string.select_items)

        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        menu?.let {
            // Runs whenever the mode is prepared, so Delete starts disabled until onItemClick or
            // Select all enables it.
            setDeleteEnabled(it, false)
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        setActionModeEnabled(false)
    }

    override fun onPause() {
        super.onPause()
        // Selection is dropped whenever the fragment pauses, so a returning user starts with
        // nothing selected.
        reportItemsRvAdapter.clearSelection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A message shows once: the view made on coming back (from edit) is not handed it again
        reportsViewModel.getReportOperationResult().value = null
    }

    /**
     * The activity-scoped ViewModel lives on after this fragment, so the report and its items are
     * cleared here to stop the next report screen from showing them.
     */
    override fun onDestroy() {
        super.onDestroy()
        reportsViewModel.resetReportState()
        reportsViewModel.clearReportItems()
    }
}
