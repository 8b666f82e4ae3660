/*
 * Shows a full-screen export dialog where the user names a report, writes a summary, and groups
 * and sorts a list of news items before choosing how to export it. onViewCreated first builds the
 * toolbar, adapter and filter buttons, then subscribes to the inputs, then restores the passed
 * report state. Both the sort dialog and the group sheet report back through callbacks, and each
 * callback rewrites sortSelection or groupByOption and redraws the buttons and list. The report
 * option built from the current fields goes to ReportOptionsListener. An email toast is shown,
 * switched or hidden by the ExportView callbacks, and a three-second timer hides the "sent" state.
 */
package export

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.feed.report.BaseFragment
import app.feed.report.FeedReportViewModel
import app.util.applyRecyclerElevation
import app.util.dpToPx
import app.util.getColorStateListCompat
import app.util.getDrawableCompat
import app.util.makeGone
import app.util.makeInvisible
import app.util.makeVisible
import app.util.setMargins
import app.util.toGroupOption
import app.util.toSortState
import com.google.android.material.appbar.MaterialToolbar
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.ReportOption
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import export.state.ExportView
import export.state.ReportOptionsListener
import export.state.ReportPickerListener
import io.reactivex.disposables.CompositeDisposable
import ui.groupby.GroupByBottomSheet
import ui.groupby.GroupByOption
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges

/**
 * A DialogFragment-style screen that takes its data and listeners through the constructor.
 * compositeDisposable comes from the caller: this class adds subscriptions to it but never clears
 * it. Use create to build the dialog and show it in one step.
 */
class ExportFullScreenDialog(
    private val compositeDisposable: CompositeDisposable,
    private val items: List<NewsFeed>,
    private val isShowSentimentsPermission: Boolean,
    private val isReadOnlySentiments: Boolean,
    private val isToShowNewsFeedImages: Boolean,
    private val reportOption: ReportOption,
    private val isToRefresh: Boolean,
    private val emailExportReportState: SavedReportFragment.SendStatus?,
    private val onEventsListener: ExportEventsListener,
    private val onExportListener: ReportOptionsListener,
    private val onExportItemClickListener: NewsFeedAdapter.OnExportItemClickListener
) : BaseFragment(),
    Toolbar.OnMenuItemClickListener,
    GroupByBottomSheet.OnGroupSelectListener,
    SortFragment.OnApplySortListener,
    ReportPickerListener, ExportView {
    /**
     * Built in setUpAdapter during onViewCreated. Any method that touches it before then, such as
     * getProspectIds, would throw an uninitialized-property error.
     */
    private lateinit var mAdapter: NewsFeedAdapter
    /**
     * Holds the latest timer that hides the "sent" toast. It is cancelled before a new one starts
     * and on dismiss, so a stale timer never hides a newer toast state.
     */
    private var emailSentTimer: CountDownTimer? = null
    override val layoutId = R.layout.fragment_export_full_screen_dialog
    /**
     * The last width computed for filter_container, in pixels.
     */
    private var availableWidth = 0

    /**
     * The view model is scoped to the activity, so the sort dialog shown by MainActivity can read
     * and write the same searchSortOption.
     */
    val viewModel: FeedReportViewModel by activityViewModels { viewModelFactory }

    private var groupByOption: GroupByOption = GroupByOption.NONE
    /**
     * Its title and summary fill the text fields in bindReportState.
     */
    private var exportReportOption = reportOption

    /**
     * Takes the screen width and subtracts the fixed margins and the current widths of the group,
     * sort and reset views, floored at 0. For example, at density 3 the margins are 48+48+48+18 =
     * 162 px. With buttons of 300, 250 and 150 px on a 1080 px screen, this returns 1080 - 862 =
     * 218. Widths read as 0 before layout, which is why callers go through postWidthUpdate.
     */
    private fun computeAvailableWidth(): Int {
        val displayMetrics = DisplayMetrics()
        (context as MainActivity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Three 16 dp margins plus one 6 dp gap, each converted separately, so rounding happens
        // per term.
        val margins = 16.dpToPx() + 16.dpToPx() + 16.dpToPx() + 6.dpToPx()
        val firstBtnWidth = requireView().findViewById<Button>(R.id.filter_group).width
        val secondBtnWidth = requireView().findViewById<Button>(R.id.filter_sort).width
        val resetWidth = requireView().findViewById<AppCompatTextView>(R.id.export_reset).width

        val total = margins + firstBtnWidth + secondBtnWidth + resetWidth
        return if (displayMetrics.widthPixels - total < 0) 0 else displayMetrics.widthPixels - total
    }

    /**
     * Either value of isOrange gives the same result: the status bar turns neutral_900 and the
     * light-status-bar flag is cleared on API 23+.
     */
    private fun setStatusBarStyle(isOrange: Boolean) {
        val window: Window = (context as MainActivity).window

        if (isOrange) {
            window.statusBarColor = ContextCompat.getColor(context as MainActivity, R.color.neutral_900)
            val decor = window.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Clearing only this bit keeps the other system UI flags as they were.
                decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else {
            window.statusBarColor = ContextCompat.getColor(context as MainActivity, R.color.neutral_900)
            val decor = window.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /**
     * Defers the width calculation until the sort button has been laid out, so its measured width
     * is non-zero.
     */
    private fun postWidthUpdate() {
        requireView().findViewById<Button>(R.id.filter_sort).apply {
            post {
                updateFilterWidth()
            }
        }
    }

    private fun updateFilterWidth() {
        val width = computeAvailableWidth()
        availableWidth = width
        val filterContainer = requireView().findViewById<View>(R.id.filter_container)
        filterContainer.apply {
            requestLayout()
            layoutParams.width = availableWidth
        }
    }

    /**
     * Shows "Group" when nothing is grouped, or "Group: <label>" otherwise. The selected state
     * switches on white text and the selected chevron. Changing the text changes the button width,
     * so the filter width is recomputed afterwards.
     */
    private fun updateGroupButton(
        groupByOption: GroupByOption,
        context: Context
    ) {
        requireView().findViewById<Button>(R.id.filter_group)
            .apply {
                text = if (groupByOption.isNone()) {
                    context.getString(R.string.group)
                } else {
                    "Group: ${groupByOption.getLabel(context)}"
                }
                setTextColor(getButtonTextColor(!groupByOption.isNone()))
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getChevronDrawable(!groupByOption.isNone()),
                    null
                )
                isSelected = !groupByOption.isNone()
            }
        postWidthUpdate()
    }

    /**
     * Does nothing if the fragment has no context. Sort counts as active only when isDefaultSort
     * is false. Active sort gets the "Sort: <name>" label, white text, the selected chevron and
     * drawable padding. Default sort shows plain "Sort" with zero drawable padding.
     */
    private fun updateSortButton(
        selectedSort: SortSelection
    ) {
        context?.let { context ->
            val isDefault = isDefaultSort(selectedSort)
            requireView().findViewById<Button>(R.id.filter_sort)
                .apply {
                    // Resets the layout params to wrap content on every call, so the margins below
                    // must be set again each time.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setMargins(6.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
                    postWidthUpdate()
                    setPadding(12.dpToPx(), 4.dpToPx(), 12.dpToPx(), 4.dpToPx())
                    compoundDrawablePadding = if (isDefault) {
                        0
                    } else {
                        context.resources.getDimensionPixelSize(R.dimen.action_bar_elevation)
                    }
                    text = if (isDefault) {
                        context.getString(R.string.sort)
                    } else {
                        "Sort: ${selectedSort.sortOption.getDisplayName(context)}"
                    }
                    setTextColor(getButtonTextColor(!isDefault))
                    setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getChevronDrawable(!isDefault),
                        null
                    )
                    isSelected = !isDefault
                }
        }
    }

    /**
     * Converts dp to px and rounds to the nearest pixel. For example, 16 dp at density 2.625 gives
     * 42.0 + 0.5, which truncates to 42.
     */
    private fun Int.dpToPx(): Int = (this * resources.displayMetrics.density + 0.5f).toInt()

    private fun getButtonTextColor(isSelected: Boolean): ColorStateList =
        resources.getColorStateListCompat(if (isSelected) R.color.white else R.color.neutral_900)

    /**
     * The selected chevron is paired with the white text from getButtonTextColor.
     */
    private fun getChevronDrawable(isSelected: Boolean): Drawable {
        val resId = if (isSelected) R.drawable.ic_chevron_down_grey_active_18_selected else R.drawable.ic_chevron_down_grey_active_18
        return resources.getDrawableCompat(resId)
    }

    /**
     * Joins the prospectId of each item in the adapter with commas and drops the trailing comma.
     * Items 5 and 7 give "5,7", and an empty adapter gives "".
     */
    private fun getProspectIds(): String {
        var prospectIds = ""
        mAdapter.getItems().forEach { item ->
            prospectIds += "${item.prospectId},"
        }
        return prospectIds.trimEnd(',')
    }

    /**
     * Builds a snapshot of the title, summary, group and sort that is passed to
     * onReportOptionReady. When isAsc is null, the order falls back to the sort option's own
     * default. So DATE with isAsc null gives 0 if DATE defaults to descending.
     */
    private fun buildReportOption(): ReportOption {
        return ReportOption(
            reportTile = requireView().findViewById<AppCompatEditText>(R.id.report_title).text.toString(),
            report_summary = requireView().findViewById<AppCompatEditText>(R.id.report_description).text.toString(),
            groupOptionNamePDF = groupByOption.getSortFieldName(),
            groupOptionNameEmail = groupByOption.getAnalyticsName(),
            sortOptionName = sortSelection.sortOption.getRequestValue(),
            sortOptionIsAsc = if (sortSelection.isAsc ?: (sortSelection.sortOption.getDefault() == SortOption.SortOrder.ASCENDING)) 1 else 0 // 1 is Ascending, 0 is Descending
        )
    }
    /**
     * Chooses between a flat list and sections. Without grouping, the sorted items replace the
     * adapter list. With grouping, groupItems returns a map of sections that goes to setSections,
     * and each section is sorted again when sorting is not default. The list then scrolls back to
     * the top, because the old position no longer matches the new order. Does nothing without a
     * context.
     */
    private fun updateAdapterItems() {
        context?.let { ctx ->
            val displayList = sortSelection.sortItems(items).toMutableList()
            when {
                groupByOption == GroupByOption.NONE && isDefaultSort(sortSelection) -> {
                    mAdapter.updateItems(displayList)
                }
                groupByOption == GroupByOption.NONE && !isDefaultSort(sortSelection) -> {
                    mAdapter.updateItems(sortSelection.sortItems(displayList))
                }
                groupByOption != GroupByOption.NONE && isDefaultSort(sortSelection) -> {
                    mAdapter.setSections(groupByOption.groupItems(displayList, ctx))
                }
                else -> {
                    val groupedItems = groupByOption.groupItems(displayList, ctx)
                        .mapValues { sortSelection.sortItems(it.value) }
                    mAdapter.setSections(groupedItems)
                }
            }

            view?.findViewById<RecyclerView>(R.id.report_list)?.scrollToPosition(0)
        }
    }

    /**
     * Pushes the current sort to the view model first, so the shared view model and the buttons
     * and list agree.
     */
    private fun refreshViews() {
        viewModel.applySearchSort(sortSelection)
        updateSortButton(sortSelection)
        context?.let { updateGroupButton(groupByOption, it) }
        updateAdapterItems()
    }

    /**
     * Starts as the default SortSelection, which isDefaultSort treats as date, descending or
     * unset.
     */
    private var sortSelection: SortSelection = SortSelection()

    /**
     * Creates the adapter from a mutable copy of the constructor items, so later updates replace
     * adapter content without touching the original list.
     */
    private fun setUpAdapter() {
        mAdapter = NewsFeedAdapter(
            items.toMutableList(),
            isShowSentimentsPermission,
            isReadOnlySentiments,
            isToShowNewsFeedImages,
            onExportItemClickListener
        )
        requireView().findViewById<RecyclerView>(R.id.report_list).run {
            adapter = mAdapter
        }
    }

    /**
     * Must run after initViews, because the toolbar menu has to be inflated before the title
     * subscription enables its first item. It also runs before bindReportState, so setting the
     * title text there passes through these subscriptions.
     */
    private fun bindListeners() {
        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            dismiss()
        }

        // Menu clicks are handled by onMenuItemClick.
        toolbar.setOnMenuItemClickListener(this)

        compositeDisposable.addAll(
            requireView().findViewById<AppCompatEditText>(R.id.report_description)
                .focusChanges()
                .subscribe {
                    // Only gaining focus is reported. Losing focus is ignored.
                    if (it) {
                        onEventsListener.onDescriptionChanged()
                    }
                },
            requireView().findViewById<AppCompatEditText>(R.id.report_title)
                .focusChanges()
                .subscribe {
                    if (it) {
                        onEventsListener.onTitleChanged()
                        // The clear icon is visible only while the title is focused and non-empty.
                        // Both this focus subscription and the text subscription below enforce
                        // that rule.
                        if (requireView().findViewById<AppCompatEditText>(R.id.report_title).text.toString().isNotEmpty()) {
                            requireView().findViewById<AppCompatImageView>(R.id.clear_report_title)
                                .makeVisible()
                        } else {
                            requireView().findViewById<AppCompatImageView>(R.id.clear_report_title)
                                .makeInvisible()
                        }
                    }
                },
            requireView().findViewById<AppCompatEditText>(R.id.report_title)
                .textChanges()
                .subscribe {
                    if (requireView().findViewById<AppCompatEditText>(R.id.report_title).hasFocus()) {
                        if (it.isNotEmpty()) {
                            requireView().findViewById<AppCompatImageView>(R.id.clear_report_title)
                                .makeVisible()
                        } else {
                            requireView().findViewById<AppCompatImageView>(R.id.clear_report_title)
                                .makeInvisible()
                        }
                    }
                    // textChanges emits the current text as soon as it is subscribed, so the first
                    // menu item is enabled only when the title is non-empty, starting from the
                    // first frame.
                    toolbar.menu?.getItem(0)?.isEnabled = it.isNotEmpty()
                },
            requireView().findViewById<AppCompatImageView>(R.id.clear_report_title)
                .clicks()
                .subscribe {
                    // Clearing the text triggers the textChanges subscription, which hides the
                    // icon and disables the menu item.
                    requireView().findViewById<AppCompatEditText>(R.id.report_title).setText("")
                },
            requireView().findViewById<Button>(R.id.filter_group)
                .clicks()
                .subscribe {
                    (activity as MainActivity).showGroupByOptions(this, groupByOption)
                },
            requireView().findViewById<Button>(R.id.filter_sort)
                .clicks()
                .subscribe {
                    // The sort dialog edits a copy held in the shared view model. onApplySort
                    // reads it back, so cancelling the dialog leaves sortSelection unchanged.
                    viewModel.searchSortOption.value = sortSelection.copy()
                    (context as MainActivity).showSortDialog(isExport = true, listener = this)
                },
            requireView().findViewById<AppCompatTextView>(R.id.export_reset)
                .clicks()
                .subscribe {
                    // After the reset both group and sort are default, so the reset view stays
                    // disabled until a later change enables it again through isResetEnabled.
                    requireView().findViewById<AppCompatTextView>(R.id.export_reset).isEnabled = false
                    groupByOption = GroupByOption.NONE
                    sortSelection = SortSelection()
                    refreshViews()
                },
        )
    }

    /**
     * Order matters: the toolbar and adapter must exist before refreshViews updates the buttons
     * and the list.
     */
    private fun initViews() {
        setUpToolbar()
        setUpAdapter()
        refreshViews()
    }

    private fun bindReportState() {
        requireView().findViewById<AppCompatEditText>(R.id.report_title).setText(exportReportOption.reportTile)
        requireView().findViewById<AppCompatEditText>(R.id.report_description).setText(exportReportOption.report_summary)
        // When refreshing, the sort and group are restored from the constructor's reportOption.
        // applyGroupByOption then also notifies the events listener and updates the reset state.
        if (isToRefresh) {
            sortSelection = reportOption.toSortState()
            groupByOption = reportOption.toGroupOption()
            applyGroupByOption(groupByOption)
            updateSortButton(sortSelection)
            updateAdapterItems()
        }


        // Only SENDING shows the "sending" toast. FAILED, SUCCESS and INITIAL all go through
        // showProgress, which hides the toast. A null state leaves it untouched.
        emailExportReportState?.let {
            when (it) {
                SavedReportFragment.SendStatus.SENDING -> {
                    showEmailSending()
                }
                SavedReportFragment.SendStatus.FAILED -> {
                    showProgress()
                }
                SavedReportFragment.SendStatus.SUCCESS -> {
                    showProgress()
                }
                SavedReportFragment.SendStatus.INITIAL -> {
                    showProgress()
                }
            }
        }
    }

    /**
     * The elevation helper is attached last, after the list has its adapter and contents.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        bindListeners()
        bindReportState()
        requireView().findViewById<ConstraintLayout>(R.id.root_layout)
            .applyRecyclerElevation(requireView().findViewById(R.id.report_list), resources.getDimension(R.dimen.app_bar_elevation))
    }

    /**
     * action_next builds the same fields as buildReportOption, asks MainActivity to show export
     * options with this dialog as the picker listener, then reports the edited option. Any other
     * item returns false, so it is left to other handlers.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_next -> {

                val nextReportOption = ReportOption(
                    reportTile = requireView().findViewById<AppCompatEditText>(R.id.report_title).text.toString(),
                    report_summary = requireView().findViewById<AppCompatEditText>(R.id.report_description).text.toString(),
                    groupOptionNamePDF = groupByOption.getSortFieldName(),
                    groupOptionNameEmail = groupByOption.getAnalyticsName(),
                    sortOptionName = sortSelection.sortOption.getRequestValue(),
                    sortOptionIsAsc = if (sortSelection.isAsc ?: (sortSelection.sortOption.getDefault() == SortOption.SortOrder.ASCENDING)) 1 else 0 // 1 is Ascending, 0 is Descending
                )
                (activity as MainActivity).showExportOptions(this)
                onExportListener.onReportOptionEdited(nextReportOption)
                return true
            }
            else -> false
        }
    }

    companion object {
        /**
         * Builds the dialog, shows it under the tag "export_dialog", and returns the shown
         * instance.
         */
        fun create(
            fragmentManager: FragmentManager,
            compositeDisposable: CompositeDisposable,
            items: List<NewsFeed>,
            isShowSentimentsPermission: Boolean,
            isReadOnlySentiments: Boolean,
            isToShowNewsFeedImages: Boolean,
            reportOption: ReportOption,
            isToRefresh: Boolean,
            emailExportReportState: SavedReportFragment.SendStatus?,
            onEventsListener: ExportEventsListener,
            onExportListener: ReportOptionsListener,
            onExportItemClickListener: NewsFeedAdapter.OnExportItemClickListener
        ): ExportFullScreenDialog {
            return ExportFullScreenDialog(
                compositeDisposable = compositeDisposable,
                items = items,
                isShowSentimentsPermission = isShowSentimentsPermission,
                isReadOnlySentiments = isReadOnlySentiments,
                isToShowNewsFeedImages = isToShowNewsFeedImages,
                reportOption = reportOption,
                isToRefresh = isToRefresh,
                emailExportReportState = emailExportReportState,
                onEventsListener = onEventsListener,
                onExportListener = onExportListener,
                onExportItemClickListener = onExportItemClickListener,
            ).also { it.show(fragmentManager, "export_dialog") }
        }
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen. It runs in onStart because the window
        // exists by then.
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.export_full_screen_dialog_theme)
    }

    override fun onDestroyView() {
        // Puts the status bar style back before the view goes away.
        setStatusBarStyle(false)
        super.onDestroyView()
    }

    /**
     * Cancels any pending "sent" timer so it cannot run against a dismissed dialog, then tells the
     * events listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        emailSentTimer?.cancel()
        super.onDismiss(dialog)
        onEventsListener.onExportDismissed()
    }

    private fun setUpToolbar() {
        setHasOptionsMenu(true)
        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.apply {
            title = getString(R.string.export)
            inflateMenu(R.menu.export_full_screen_dialog_menu)
        }
        setStatusBarStyle(true)
    }

    /**
     * Stores the option, then redraws the list and the group button if a context exists. It always
     * notifies the events listener and updates the enabled state of reset.
     */
    private fun applyGroupByOption(groupByOption: GroupByOption) {
        this.groupByOption = groupByOption
        context?.let {
            updateAdapterItems()
            updateGroupButton(groupByOption, it)
        }
        onEventsListener.onGroupByOptionChanged(groupByOption)
        requireView().findViewById<AppCompatTextView>(R.id.export_reset).isEnabled = isResetEnabled()
    }

    /**
     * Default means DATE with isAsc false or null. For example, (DATE, null) and (DATE, false) are
     * default, while (DATE, true) and any other option are not.
     */
    private fun isDefaultSort(selectedSort: SortSelection): Boolean =
        selectedSort.sortOption == SortOption.DATE && selectedSort.isAsc?.let { !it } ?: true

    /**
     * Reset is enabled whenever grouping is set or the sort differs from the default.
     */
    private fun isResetEnabled(): Boolean =
        !isDefaultSort(sortSelection) || groupByOption != GroupByOption.NONE

    override fun onCancel() {
        onExportListener.onCancel()
    }

    /**
     * Choosing NONE also closes the group sheet. Any other choice leaves it open.
     */
    override fun onGroupSelected(groupByOption: GroupByOption) {
        if (groupByOption == GroupByOption.NONE) {
            (context as MainActivity).dismissGroupSheet()
        }
        applyGroupByOption(groupByOption)
    }

    /**
     * Lets the host track user actions on this screen: focus on the title or summary, sort and
     * group changes, and dismissal.
     */
    interface ExportEventsListener {
        fun onDescriptionChanged()
        fun onExportDismissed()
        fun onTitleChanged()
        fun onSortChanged(sortSelection: SortSelection)
        fun onGroupByOptionChanged(groupByOption: GroupByOption)
    }

    /**
     * The items argument is not used. The response is the report option built from the current
     * fields.
     */
    override fun showFeeds(items: List<NewsFeed>) {
        onExportListener.onReportOptionReady(buildReportOption())
    }

    override fun showError() {
        dismiss()
    }

    override fun dismissView() = dismiss()

    /**
     * Takes the sort chosen in the dialog from the shared view model, falling back to the default
     * when it is null. It then redraws the list and the button, updates reset, and notifies the
     * listener.
     */
    override fun onApplySort() {
        sortSelection = viewModel.searchSortOption.value ?: SortSelection()
        updateSortButton(sortSelection)
        updateAdapterItems()
        requireView().findViewById<AppCompatTextView>(R.id.export_reset).isEnabled = isResetEnabled()
        onEventsListener.onSortChanged(sortSelection)
    }

    /**
     * Builds the report option from the current fields and passes it on together with the prospect
     * ids of the items currently in the adapter, so any regrouping or resorting is reflected.
     */
    override fun onReportsChosen(
        pdfExportOption: SavedReportFragment.ExportOption,
        emailExportOption: SavedReportFragment.ExportOption
    ) {

        val modifiedExportReportOption = ReportOption(
            reportTile = requireView().findViewById<AppCompatEditText>(R.id.report_title).text.toString(),
            report_summary = requireView().findViewById<AppCompatEditText>(R.id.report_description).text.toString(),
            groupOptionNamePDF = groupByOption.getSortFieldName(),
            groupOptionNameEmail = groupByOption.getAnalyticsName(),
            sortOptionName = sortSelection.sortOption.getRequestValue(),
            sortOptionIsAsc = if (sortSelection.isAsc ?: (sortSelection.sortOption.getDefault() == SortOption.SortOrder.ASCENDING)) 1 else 0 // 1 is Ascending, 0 is Descending
        )
        onExportListener.onReportsCompared(
            pdfExportOption, emailExportOption, getProspectIds(), modifiedExportReportOption
        )
    }

    /**
     * Cancels the "sent" timer so it cannot hide this "sending" state. It then shows the spinner
     * instead of the icon, along with the sending text.
     */
    override fun showEmailSending() {
        emailSentTimer?.cancel()
        view?.findViewById<View>(R.id.email_toast)?.findViewById<ProgressBar>(R.id.email_progress)?.makeVisible()
        view?.findViewById<View>(R.id.email_toast)?.findViewById<ImageView>(R.id.email_icon)?.makeGone()
        view?.findViewById<View>(R.id.email_toast)?.findViewById<TextView>(R.id.email_text)?.text =
            getString(R.string.email_sending)
        view?.findViewById<View>(R.id.email_toast)?.makeVisible()
    }

    /**
     * Hides the whole email toast.
     */
    override fun showProgress() {
        view?.findViewById<View>(R.id.email_toast)?.makeGone()
    }

    /**
     * Switches the toast to the "sent" state: icon instead of spinner, plus the sent text.
     */
    override fun hideProgress() {
        view?.findViewById<View>(R.id.email_toast)?.makeVisible()
        view?.findViewById<View>(R.id.email_toast)?.findViewById<ProgressBar>(R.id.email_progress)
            ?.makeGone()
        view?.findViewById<View>(R.id.email_toast)?.findViewById<ImageView>(R.id.email_icon)
            ?.makeVisible()
        view?.findViewById<View>(R.id.email_toast)?.findViewById<TextView>(R.id.email_text)
            ?.setText(getString(R.string.email_sent))
        emailSentTimer?.cancel()
        // The timer runs for 3000 ms with 1000 ms ticks. Only onFinish acts, hiding the toast
        // after about three seconds.
        emailSentTimer = object : CountDownTimer(3000L, 1000L) {
            override fun onFinish() {
                view?.findViewById<View>(R.id.email_toast)?.makeGone()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        emailSentTimer?.start()
    }
}
