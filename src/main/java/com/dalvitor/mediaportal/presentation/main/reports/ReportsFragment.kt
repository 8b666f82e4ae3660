/*
 * Shows the user's reports as a list, with a loading spinner, error display, title search, a
 * multi-select contextual bar and two bottom sheets. onCreate asks the activity-scoped
 * ReportsViewModel to load reports and templates, and observers set up in onViewCreated draw
 * whatever list state it publishes. Selection runs in a loop through the view model: the options
 * sheet turns selection on, the observer starts the action mode, and ending the mode turns
 * selection off again. setUpRecyclerView runs before the observers because they call into the
 * lateinit adapter.
 */
package com.dalvitor.mediaportal.presentation.main.reports

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewReport
import app.base.BaseFragment
import app.email.EmailReportViewModel
import app.feed3.SwipeState
import app.newsfeed.adapter.ReportsAdapter
import app.newsfeed.adapter.ReportsFragmentDirections
import app.newsfeed.adapter.ReportsResult
import app.newsfeed.adapter.ReportsViewModel
import app.topics.ui.ReportSelectionSheet
import app.topics.ui.ReportsActionSheet
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.setLightStatusBar
import app.util.showSoftKeyboard

/**
 * The fragment is its own ActionMode.Callback, so the contextual bar started from the toolbar
 * calls back into the onCreate, onPrepare, onActionItemClicked and onDestroy methods below.
 */
class ReportsFragment : BaseFragment(), ActionMode.Callback {
    override val layoutId: Int
        get() = R.layout.fragment_reports

    /**
     * Both view models belong to the activity, so they outlive this fragment's view and are shared
     * with the screens it navigates to.
     */
    private val reportsViewModel by activityViewModels<ReportsViewModel> { viewModelFactory }
    private val selectedReportViewModel by activityViewModels<EmailReportViewModel> { viewModelFactory }
    private lateinit var reportsRvAdapter: ReportsAdapter

    private lateinit var reportsMenuBottomSheet: ReportSelectionSheet
    /**
     * The flag guards access to the lateinit sheet, which would throw if read before the first
     * show. It is never reset, so after the first show each later call dismisses the previous
     * instance.
     */
    private var reportsMenuSheetShown = false

    lateinit var reportsActionModelMenuBottomSheet: ReportsActionSheet
    private var actionMenuSheetShown = false

    /**
     * Non-null only while the contextual bar is active; the selection observer checks it so that a
     * second mode is never started.
     */
    var actionMode: ActionMode? = null
    private var selectAllMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading here rather than in onViewCreated means a view rebuilt from the back stack does
        // not reload on its own; later reloads come from the toRefresh flag.
        reportsViewModel.loadReports()
        reportsViewModel.loadReportTemplates()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStatusBarInset()
        // The tab draws its own toolbar: the activity's action bar is hidden.
        mainActivity.supportActionBar?.hide()
        setUpListeners()
        setUpRecyclerView()
        observeReports()

        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            findNavController().navigate(ReportsFragmentDirections.toCreateReport())
        }

        // When selection is on, swiping is disabled over the event bus, the adapter shows
        // checkboxes, and the light status bar is turned off. When it is off, all of this is
        // reversed and the bar is finished.
        reportsViewModel.newsFeedSelectionState.observe(viewLifecycleOwner) {
            eventBus.postEvent(SwipeState.SwipeEnableState(!it))
            reportsRvAdapter.setSelectionMode(it)
            requireView().findViewById<RecyclerView>(R.id.rvReports).invalidate()
            requireActivity().setLightStatusBar(!it)
            if (it) {
                if (actionMode == null) actionMode =
                    requireView().findViewById<MaterialToolbar>(R.id.toolbar)
                        .startActionMode(this)
            } else {
                // Finishing runs onDestroyActionMode, which sets selection off in the view model.
                // Closing the bar with its own back button therefore ends selection the same way.
                actionMode?.finish()
                actionMode = null
            }

        }

        reportsViewModel.reportsUiState.observe(viewLifecycleOwner) {
            if (it.toRefresh) {
                reportsViewModel.loadReports()
            }
        }
    }

    private fun setUpRecyclerView() {
        val listener = object : ReportsAdapter.OnReportSelectListener {
            // The report is stored in both shared view models before navigating, so the details
            // screen can read it from them.
            override fun onReportSelected(selectedReport: NewReport) {
                reportsViewModel.setCurrentReport(selectedReport)
                selectedReportViewModel.setReport(selectedReport)
                findNavController().navigate(ReportsFragmentDirections.toReportDetails())
            }

            // This keeps the bar's title and items in step with the selection. For example, 3
            // selected reports give the title "3" with all items enabled, and 0 give the prompt
            // string with all items disabled.
            override fun onReportToggled(position: Int) {
                actionMode?.let { mode ->
                    val title = if (reportsRvAdapter.getSelectedReports().size == 0) {
                        // Shouldn't be able to do anything here if nothing is selected
                        actionMode?.menu?.let {
                            for (x in 0 until it.size()) {
                                it.getItem(x).isEnabled = false
                            }
                        }
                        getString(R.string.select_items)
                    } else {
                        actionMode?.menu?.let {
                            for (x in 0 until it.size()) {
                                it.getItem(x).isEnabled = true
                            }
                        }
                        reportsRvAdapter.getSelectedReports().size.toString()
                    }

                    mode.title = title
                }
            }
        }

        reportsRvAdapter = ReportsAdapter(listener = listener)
        requireView().findViewById<RecyclerView>(R.id.rvReports).apply {
            adapter = reportsRvAdapter
        }
    }

    /**
     * The FAB is hidden while selecting and shown again in onDestroyActionMode.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.menuInflater?.inflate(R.menu.reports_selected_action_menu, menu)
        mode?.title = getString(R.string.select_items)
        view?.findViewById<FloatingActionButton>(R.id.fab)?.hide()
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Each time the mode's menu is prepared, its first item is remembered and disabled.
        menu?.getItem(0)?.let {
            selectAllMenuItem = it
            it.isEnabled = false
        }

        return actionMode != null
    }

    /**
     * Only the report option item is handled: it opens the action sheet with ignoreAction set to
     * true. The method returns false for every item.
     */
    override fun onActionItemClicked(mode: ActionMode?, menuItem: MenuItem?): Boolean {
        val id = menuItem?.itemId
        when (id) {
            R.id.action_report_option -> {
                showReportActionMenu(true)
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Finishing here also clears selection in the activity-scoped view model through
        // onDestroyActionMode. Without it, a rebuilt view would come back in selection mode.
        actionMode?.finish()
        actionMode = null
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        view?.findViewById<FloatingActionButton>(R.id.fab)?.show()

        reportsViewModel.setNewsFeedSelectionEnabled(false)
    }

    private fun setUpListeners() {
        // Closing the bar also clears its text by default, and that change reaches onTextChanged
        // below. The filter is thus reset to an empty title.
        requireView().findViewById<ImageButton>(R.id.searchButton).setOnClickListener {
            setSearchBarVisible(false)
        }

        requireView().findViewById<EditText>(R.id.searchBarEditText).addTextChangedListener(
            object : TextWatcher {
                // Every change, the first included, is forwarded to the filter
                var textChangedBefore = true
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val layout = requireView().findViewById<ConstraintLayout>(R.id.searchBarLayout)
                    // Text arriving while the bar is hidden opens it with clearText false.
                    // Clearing here would erase the very text that caused the change.
                    if (layout.visibility != View.VISIBLE) {
                        if (!s.isNullOrBlank()) {
                            setSearchBarVisible(true, false)
                        }
                    }

                    if (textChangedBefore) {
                        reportsViewModel.filterReportsByTitle(s.toString())
                    }
                    textChangedBefore = true
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
            .setOnMenuItemClickListener {
                val id = it.itemId
                when (id) {
                    R.id.action_report_option -> {
                        // The sheet is told whether the list is empty. For example, an itemCount
                        // of 0 passes true.
                        showReportsMenuSheet(reportsRvAdapter.itemCount == 0)
                    }

                    R.id.action_report_search -> {
                        // The bar opens with its text cleared, which also resets the title filter.
                        setSearchBarVisible()
                    }
                }
                true
            }
    }

    /**
     * The toolbar and search bar swap visibility, so only one of them shows at a time. The text is
     * cleared after the swap in either direction unless clearText is false.
     */
    private fun setSearchBarVisible(visible: Boolean = true, clearText: Boolean = true) {
        if (visible) {
            requireView().findViewById<MaterialToolbar>(R.id.toolbar).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.searchBarLayout).visibility =
                View.VISIBLE
            requireView().findViewById<EditText>(R.id.searchBarEditText).requestFocus()
            requireActivity().showSoftKeyboard()
        } else {
            requireView().findViewById<MaterialToolbar>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.searchBarLayout).visibility =
                View.GONE
            requireActivity().hideSoftKeyboard()
        }

        if (clearText) {
            requireView().findViewById<EditText>(R.id.searchBarEditText).text.clear()
        }
    }

    private fun showReportsMenuSheet(isEmpty: Boolean) {
        // Any earlier sheet is dismissed first, so two are not stacked.
        if (reportsMenuSheetShown) reportsMenuBottomSheet.dismiss()
        reportsMenuBottomSheet =
            ReportSelectionSheet(isEmpty).apply {
                setOnConfirmAction {
                    // This only changes view-model state; the newsFeedSelectionState observer then
                    // starts the action mode.
                    reportsViewModel.setNewsFeedSelectionEnabled(true)
                }

                setOnDismissAction {

                }
            }
        reportsMenuBottomSheet.show(
            requireActivity().supportFragmentManager,
            "TopicsMenuOptionBottomSheet"
        )
        reportsMenuSheetShown = true
    }

    private fun showReportActionMenu(ignoreAction: Boolean) {
        // Same dismiss-then-replace pattern as the options sheet, with its own flag.
        if (actionMenuSheetShown) reportsActionModelMenuBottomSheet.dismiss()
        reportsActionModelMenuBottomSheet = ReportsActionSheet(ignoreAction)
        reportsActionModelMenuBottomSheet.show(
            requireActivity().supportFragmentManager,
            "ReportMenuBottomSheetDialog"
        )
        actionMenuSheetShown = true
    }

    private fun observeReports() {
        // Loading swaps the list for pbReports, and Loaded fills the adapter before showing the
        // list. Error and Idle hide the progressbarLayout view, and Error also passes its
        // exception to errorComponent.
        reportsViewModel.reportListState.observe(viewLifecycleOwner) {
            when (it) {
                is ReportsResult.ReportsLoading -> {
                    requireView().findViewById<ProgressBar>(R.id.pbReports).makeVisible()
                    requireView().findViewById<RecyclerView>(R.id.rvReports).makeGone()
                }

                is ReportsResult.ReportsLoaded -> {
                    reportsRvAdapter.setReports(it.reports)
                    requireView().findViewById<ProgressBar>(R.id.pbReports).makeGone()
                    requireView().findViewById<RecyclerView>(R.id.rvReports).makeVisible()
                }

                is ReportsResult.ReportsError -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                    errorComponent.showError(it.exception)
                }

                is ReportsResult.ReportsIdle -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                }
            }
        }
    }
}
