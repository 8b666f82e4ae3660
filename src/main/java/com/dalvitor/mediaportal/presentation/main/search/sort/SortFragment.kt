package com.dalvitor.mediaportal.presentation.main.search.sort

import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.feed.report.FeedReportViewModel
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import export.state.BaseBottomSheetDialogFragment

/**
 * The sort sheet of a feed list, the search or the export (MainActivity.showSortSheet): the sort
 * field and its direction, each picked in its own list (SortOptionFragment, SortOptionFragment2),
 * which edit that screen's selection in FeedReportViewModel and call onSortRefresh. Apply stores
 * the selection (the export stores its own) and tells the screen.
 */
class SortFragment(
    private val isExport: Boolean,
    private val isFromFeed: Boolean,
    private val listener: OnApplySortListener
) : BaseBottomSheetDialogFragment(defaultHeight = 0) {

    interface OnApplySortListener {
        fun onApplySort()
    }

    interface SortRefreshListener {
        fun onSortRefresh()
    }

    /** What the two lists call after each choice: the sheet shows it. */
    private val refresh = object : SortRefreshListener {
        override fun onSortRefresh() = showSelection()
    }

    private val viewModel by activityViewModels<FeedReportViewModel> { (requireActivity() as MainActivity).viewModelFactory }
    private var rootView: View? = null

    override val layoutId: Int get() = R.layout.fragment_sort

    private val selection
        get() = if (isExport) viewModel.exportSortSelection else if (isFromFeed) viewModel.feedSortSelection else viewModel.searchSortSelection

    override fun bindViews(view: View) {
        rootView = view
        // The export seeds its selection before it opens the sheet; the others start from the stored one.
        if (!isExport) selection.value = if (isFromFeed) viewModel.getFeedSortSelection() else viewModel.getSearchSortSelection()
        view.findViewById<View>(R.id.sort_by_row).setOnClickListener {
            SortOptionFragment(isExport, refresh, isFromFeed).show(parentFragmentManager, "SortOptionFragment")
        }
        view.findViewById<View>(R.id.sort_order_row).setOnClickListener {
            SortOptionFragment2(isExport, refresh, isFromFeed).show(parentFragmentManager, "SortOptionFragment2")
        }
        view.findViewById<View>(R.id.sort_apply_button).setOnClickListener {
            if (!isExport) selection.value?.let { if (isFromFeed) viewModel.updateSortOption(it) else viewModel.applySearchSort(it) }
            listener.onApplySort()
            dismiss()
        }
        showSelection()
    }

    private fun showSelection() {
        val view = rootView ?: return
        val sort = selection.value ?: return
        view.findViewById<TextView>(R.id.sort_by_value).text = sort.sortOption.getDisplayName(view.context)
        view.findViewById<TextView>(R.id.sort_order_value).text =
            sort.sortOption.isAsc(sort.isAsc ?: (sort.sortOption.getDefault() == SortOption.SortOrder.ASCENDING))
                .getDisplayName2(view.context, sort.sortOption)
    }

    override fun releaseViews() {
        rootView = null
    }
}
