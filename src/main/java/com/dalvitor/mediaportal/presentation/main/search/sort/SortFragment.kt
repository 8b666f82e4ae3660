package com.dalvitor.mediaportal.presentation.main.search.sort

/**
 * The sort dialog's hooks. Only the apply listener that the export dialog implements is here; the
 * sort pages (SortOptionFragment, SortOptionFragment2) come with the feed sort screens.
 */
class SortFragment {
    /** Hears that a sort was applied; the choice is in FeedReportViewModel.sortOption. */
    interface OnApplySortListener {
        fun onApplySort()
    }
}
