/*
 * Shows a bottom sheet dialog that lists the choices for one FilterOption and writes the user's
 * picks back into that same FilterOption object. setDialogContent builds the FilterAdapter, passes
 * this sheet to it twice, and fills in the titles. bindViews wires up the toolbar, the apply
 * button, the scroll shadow and the sheet-state callbacks. The adapter holds the pending
 * selections: applyFilter copies them into filterOption and reports it through onItemDeselected,
 * and any dismissal reports the same object through onItemSelected. Because adapter is lateinit,
 * applyFilter and the expanded-state branch work only after setDialogContent has run.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import export.state.BaseBottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import io.reactivex.disposables.CompositeDisposable
import app.util.applyRecyclerElevation
import app.util.makeGone
import app.util.makeVisible
import java.util.Date

/**
 * defaultHeight goes to the base class and also becomes the sheet's peek height in
 * setDialogContent. filterOption is changed in place, so the caller holding it sees every change.
 */
class FilterBottomSheet(
    private val compositeDisposable: CompositeDisposable,
    context: Context,
    private val onFilterOptionSelectedListener: SelectionListener,
    private var filterOption: FilterOption,
    private var feedList: List<FeedTile>?,
    private val defaultHeight: Int,
    private val isNewsFeedScreen: Boolean,
    private val isAllTopics: Boolean
) : BaseBottomSheetDialogFragment(context, defaultHeight), DismissListener,
    DateRangeListener {

    /**
     * Keeps the constructor's context for the adapter and the titles. The adapter's fragment
     * manager comes from the fragment's own context instead, which must be a FragmentActivity or
     * the cast throws.
     */
    private var context2: Context = context
    /**
     * Set in bindViews and cleared in releaseViews, so the view is not held after onDestroyView.
     */
    private var rootView: View? = null

    override val layoutId: Int get() {
        return R.layout.view_filter
    }

    private lateinit var adapter: FilterAdapter

    /**
     * Copies the adapter's pending choices into filterOption, chosen by which option this sheet
     * shows, then notifies the listener. Each media type branch sets isSelected on every entry of
     * its list, so any entry missing from the adapter's set ends up false.
     */
    private fun applyFilter() {
        when (filterOption) {
            // Coverage keeps the single tile picked in the adapter.
            FilterOption.FILTER_COVERAGE -> {
                filterOption.feedTile = adapter.selectedTile
            }

            FilterOption.FILTER_MEDIA_TYPE -> {
                filterOption.mediaTypeFilter?.forEach {
                    it.isSelected = adapter.mediaTypeSelections.contains(it)
                }
                // When no media type ends up selected, every media type is deselected again,
                // overriding what the adapter just selected.
                if (filterOption.getMediaItemSelectedCount(false) == 0) {
                    filterOption.mediaTypeFilter?.forEach {
                        it.isSelected = false
                    }

                }
            }

            // The feed variant reads the feed media list and counts its selections with the feed
            // flag set to true.
            FilterOption.FEED_FILTER_MEDIA_TYPE -> {

                filterOption.feedMediaTypeFilter?.forEach {
                    it.isSelected = adapter.feedMediaTypeSelections.contains(it)
                }
                if (filterOption.getMediaItemSelectedCount(true) == 0) {
                    filterOption.feedMediaTypeFilter?.forEach {
                        it.isSelected = false
                    }

                }
            }

            FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                filterOption.allTopicsMediaTypeFilter?.forEach {
                    it.isSelected = adapter.feedScreenMediaTypeSelections.contains(it)
                }
                // Same rule as the other media type options, using the all-topics count.
                if (filterOption.getMediaItemSelectedCount(false, true) == 0) {
                    filterOption.allTopicsMediaTypeFilter?.forEach {
                        it.isSelected = false
                    }
                }
            }

            else -> {
                // Every other option takes one FilterItem from the adapter, including the custom
                // date range item set by onDateRangeChanged.
                filterOption.filter = adapter.selectedFilterItem
            }
        }
        // This is called only after the state is written, so the listener receives the finished
        // filterOption.
        onFilterOptionSelectedListener.onItemDeselected(filterOption)
    }


    /**
     * Expands the sheet when the feed media list is longer than half of the generated feed media
     * types, using integer division. For example, 8 entries against 10 generated gives 8 > 5, so
     * the sheet expands; 4 against 9 gives 4 > 4, which is false. A null list counts as 0 and
     * never expands the sheet.
     */
    override fun onDismiss2() {
        if ((filterOption.feedMediaTypeFilter?.size
                ?: 0) > filterOption.generateMediaType(
                true
            ).size / 2
        ) {
            expandIfCollapsed(bottomSheetDialog)
        }
    }

    override fun bindViews(view: View) {
        rootView = view
        // The close icon dismisses the dialog, which leads to onDismiss reporting filterOption.
        view.findViewById<Toolbar>(R.id.filter_toolbar).setNavigationOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.behavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // While dragging, the plain title replaces the full toolbar layout.
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        view.findViewById<Group>(R.id.filterToolbarLayouts).makeGone()
                        view.findViewById<TextView>(R.id.filter_title).makeVisible()
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Long media type lists switch to the full toolbar layout when expanded
                        if (isTallerThanPeekHeight(view) && (filterOption == FilterOption.FILTER_MEDIA_TYPE
                                    || filterOption == FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE
                                    || filterOption == FilterOption.FEED_FILTER_MEDIA_TYPE
                                    && filterOption.feedMediaTypeFilter?.size!! > 5)
                        ) {

                            this@FilterBottomSheet.expandSheet()
                            view.findViewById<Group>(R.id.filterToolbarLayouts).makeVisible()
                            view.findViewById<TextView>(R.id.filter_title).makeGone()
                            // The full toolbar layout takes over here, so the adapter hides its
                            // own apply button. The early return skips the title elevation setup
                            // below.
                            adapter.applyButtonHidden = true

                            return
                        }
                        view.findViewById<Group>(R.id.filterToolbarLayouts).makeGone()

                        view.findViewById<TextView>(R.id.filter_title).makeVisible()
                        val title = view.findViewById<TextView>(R.id.filter_title)
                        val recyclerView = view.findViewById<RecyclerView>(R.id.filter_recycler_view)

                        // Ties the title's elevation to the list's scroll position.
                        title.applyRecyclerElevation(
                            recyclerView,
                            resources.getDimension(R.dimen.app_bar_elevation)
                        )
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        view.findViewById<Group>(R.id.filterToolbarLayouts).makeGone()
                        view.findViewById<TextView>(R.id.filter_title).makeVisible()
                    }

                    // Swiping the sheet fully down closes the dialog.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        bottomSheetDialog.dismiss()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Applying does not dismiss, so the sheet stays open afterwards.
        view.findViewById<Button>(R.id.apply_filter_button).setOnClickListener {
            applyFilter()
        }

        view.findViewById<RecyclerView>(R.id.filter_recycler_view)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The list must use a LinearLayoutManager, or this cast throws.
                    val lm: LinearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager

                    // An offset of 0 means the list is at its top, and then the shadow is left as
                    // it was.
                    if (recyclerView.computeVerticalScrollOffset() > 0) {
                        // For example, 6 visible children starting at position 4 in a 10-item list
                        // give 6 + 4 = 10 ≥ 10, so the shadow is hidden.
                        val visibleCount: Int = lm.childCount
                        val itemCount: Int = lm.itemCount
                        // The apply button shadow is hidden once the end of the list is visible
                        if (visibleCount + lm.findFirstVisibleItemPosition() >= itemCount) {
                            view.findViewById<View>(R.id.apply_button_view_shadow).makeGone()
                        } else {
                            view.findViewById<View>(R.id.apply_button_view_shadow).makeVisible()
                        }
                    }
                }
            })

        // Tapping the list or the title expands a collapsed sheet.
        view.findViewById<RecyclerView>(R.id.filter_recycler_view).setOnClickListener {
            expandIfCollapsed(bottomSheetDialog)
        }
        view.findViewById<TextView>(R.id.filter_title).setOnClickListener {
            expandIfCollapsed(bottomSheetDialog)
        }

    }


    override fun setDialogContent(view: View) {
        super.setDialogContent(view)
        // Creating the adapter here is what makes applyFilter and the expanded-state branch
        // usable.
        adapter =
            FilterAdapter(
                compositeDisposable,
                filterOption,
                feedList,
                context2,
                onFilterOptionSelectedListener,
                this, isNewsFeedScreen,
                (this.context as FragmentActivity).supportFragmentManager, this
            )

        view.findViewById<RecyclerView>(R.id.filter_recycler_view).adapter = adapter
        adapter.updateSelections()
        view.findViewById<TextView>(R.id.filter_title).text = filterOption.getFilterTitle(context2)
        view.findViewById<Toolbar>(R.id.filter_toolbar).title = filterOption.getFilterTitle(context2)
        view.findViewById<Toolbar>(R.id.filter_toolbar).setNavigationIcon(R.drawable.ic_cross_grey_active)
        // The sheet first opens at defaultHeight.
        bottomSheetDialog.behavior.peekHeight = defaultHeight
        // The sheet starts with the plain title showing; the full toolbar group appears only
        // through the expanded-state branch.
        view.findViewById<Group>(R.id.filterToolbarLayouts).makeGone()
        view.findViewById<Toolbar>(R.id.filter_toolbar).applyRecyclerElevation(
            view.findViewById<RecyclerView>(R.id.filter_recycler_view),
            resources.getDimension(R.dimen.app_bar_elevation)
        )
    }

    /**
     * Marks the custom date range item as selected in the adapter and applies it at once, so the
     * else branch of applyFilter stores it.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        filterOption.setDateRange(endDate, startDate)
        adapter.selectedFilterItem = FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE
        applyFilter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the scroll listener, which captures the view given to bindViews.
        view?.findViewById<RecyclerView>(R.id.filter_recycler_view)?.clearOnScrollListeners()
        releaseViews()
    }

    override fun releaseViews() {
        rootView = null
    }

    /**
     * Runs on every dismissal, whether or not Apply was pressed, and reports filterOption in its
     * current state through onItemSelected.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onFilterOptionSelectedListener.onItemSelected(filterOption)
    }

    companion object
}
