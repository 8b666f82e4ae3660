/*
 * Shows one feed tile as a paged news list, with media-type and date filter buttons, a
 * multi-select action mode and save, share and export actions for the selected items. onCreate
 * reads the tile from the navigation arguments, seeds the media filter from it and starts the
 * search. setupListeners then wires the view model's LiveData to the adapter, the filter buttons
 * and the loading, empty and error layouts. Filter changes from the filter sheet, the reset button
 * or the activity's shared filter (when filterAll is set) end in refreshFilterButtons and
 * refreshFeed, which re-runs the search and flags a scroll to the top. Delayed UI updates run on
 * one Timer whose tasks post back to the main thread.
 */
package com.dalvitor.mediaportal.presentation.main.feed.newsFeed

import app.analytics.AnalyticsTracker
import app.analytics.FirebaseAnalyticsTracker
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import filter.FilterViewModel
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.paging.PagedList
import androidx.transition.Slide
import androidx.transition.TransitionManager
import app.report3.BaseNewsFeedFragment
import app.report3.ReportSharingViewModel
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.SelectionListener
import app.player.FeedEvent
import app.feed3.ListState
import app.feed3.NewsFeedFragmentArgs
import app.feed3.NewsFeedListDirections
import app.feed3.NewsFeedViewModel
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_base_feed.*
import kotlinx.android.synthetic.main.fragment_news_feed.*
import app.util.applyRecyclerElevation
import app.util.makeGone
import app.util.makeVisible
import app.util.observeNonNull
import app.util.setLightStatusBar
import app.util.shareText
import app.util.toNonNullLiveData
import android.content.Intent
import com.dalvitor.mediaportal.domain.models.ReportOption
import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import com.dalvitor.mediaportal.presentation.pdf.PdfBuilderActivity
import export.ExportFullScreenDialog
import export.state.ExportReportState
import export.state.ReportOptionsListener
import ui.groupby.GroupByOption

/**
 * Besides the feed itself, this class is the listener for the filter sheet, the export dialog,
 * report options and export item clicks, so the dialogs call back into the methods near the end.
 */
class NewsFeedFragment : BaseNewsFeedFragment(), SelectionListener,
    ExportFullScreenDialog.ExportEventsListener, ReportOptionsListener, export.NewsFeedAdapter.OnExportItemClickListener {

    /**
     * Scoped to this fragment, so the search, paging and selection state goes away with it. The
     * activity-scoped filterViewModel below is shared with the other screens of the same activity,
     * including the filter screen opened from the search button.
     */
    private val viewModel2: NewsFeedViewModel by viewModels { viewModelFactory }
    private val filterViewModel: FilterViewModel by activityViewModels { viewModelFactory }

    private val navArgs: NewsFeedFragmentArgs by navArgs()

    override fun getFeedLayoutId() = R.layout.fragment_news_feed

    /**
     * Set only by refreshFeed and cleared by scrollToTopIfNeeded, so only a list that comes from a
     * filter refresh scrolls back to position 0.
     */
    private var scrollToTopPending = false

    /**
     * Non-daemon timer with a single background thread, so its tasks run one after another. Tasks
     * must not touch views directly, which is why each one posts to the main looper. It is
     * cancelled in onDestroy, which drops any task that has not run yet.
     */
    private val timer = Timer("delay", false)

    /**
     * Kept as fields so the same observer instances are passed to observe() on every onResume and
     * applyActiveFilter call. LiveData ignores a repeated observe with the same observer and
     * owner, so no duplicates pile up.
     */
    private val selectionStateObserver = Observer<ListState?> { loadState -> handleSelectionState(loadState) }

    private val searchQueryObserver = Observer<String> { query -> updateSearchText(query) }

    /**
     * Assigned from the navigation arguments in setupFeed. Any access before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var feedTile: FeedTile

    override fun getAnalytics(): AnalyticsTracker = viewModel2.analyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupFeed has to run first because it assigns feedTile, which applyDefaultMediaFilter
        // and the search both read. clearDateFilter then resets only the date part and posts the
        // whole filter to the shared view model.
        setupFeed()
        clearDateFilter()
    }

    private fun setupFeed() {
        fragmentType = FragmentType.FEED_LIST_FRAGMENT
        feedTile = navArgs.feedTile
        viewModel2.feedQuery = feedTile.title
        applyDefaultMediaFilter()
        // Starts the first search for the tile's saved search as soon as the fragment is created,
        // before any view exists. The results arrive later through the feeds and initialLoadState
        // observers.
        viewModel2.search(feedTile.savedSearchID, true)
        viewModel.postPendingQuery(feedTile.title)
    }

    private fun clearDateFilter() {
        viewModel2.mSelectedFilter.feedsDateFilter.reset()
        viewModel.postCurrentFilter(viewModel2.mSelectedFilter)
    }

    override fun onRefreshRequested() {
        viewModel2.onPullToRefresh(true)
    }

    override fun loadMore() {
        // Skips the request while a load-more is already running, so repeated end-of-list
        // callbacks do not queue duplicate loads.
        if (viewModel2.loadMoreState.value !is ListState.Loading) {
            viewModel2.retryLoad()
        }
    }

    /**
     * Unlike loadMore, this retries with no check of the current load state.
     */
    fun onFeedLoaded() {
        viewModel2.retryLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any fling or smooth scroll still running on the list, which the view teardown
        // would otherwise leave running. The safe call covers the synthetic view already being
        // null.
        rvNewsFeed?.stopScroll()
    }

    override fun onDestroy() {
        // Cancelled before super so the pending delayed tasks (the 200 ms menu check and the 500
        // ms save-state update) never post to a destroyed fragment.
        timer.cancel()
        super.onDestroy()
    }

    /**
     * These observers use the fragment as lifecycle owner rather than the view lifecycle, so they
     * stay registered across view recreation until the fragment is destroyed. The lint check for
     * this is suppressed.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun setupListeners() {
        viewModel.currentFeedTile.observe(this) { tile -> tile?.let { newsFeedAdapter.feedTile = it } }
        viewModel.filterApplied.observe(this) { applyActiveFilter() }
        viewModel2.savedEvent.observe(this) { updateInitialState() }
        viewModel2.initialLoadState.observe(this, ::handleResultState)
        viewModel2.loadMoreState.observe(this, newsFeedAdapter::setNetworkState)
        // Every new paged list is first passed to markSavedFeeds. The feeds LiveData below is the
        // one actually submitted to the adapter.
        viewModel2.pagedList.observe(this, viewModel2::markSavedFeeds)
        viewModel2.feeds.observe(this) { pagedList -> onFeedsLoaded(pagedList) }
        viewModel2.loadingState.toNonNullLiveData().observeNonNull(this, ::observeActionMode)
        viewModel2.sharedEvent.observe(this) { resId -> mainActivity.showMessage(getString(resId)) }
        viewModel2.saveState.observe(this) { status -> handleSaveState(status) }
        viewModel2.totalItemCount.observe(this) { count -> setTotalItemsCount(count) }
        viewModel2.reportListState.observe(this) { state ->
            applySaveState(state)
        }
        // Sets the button labels from the current filter once the listeners are in place, before
        // any filter event arrives.
        refreshFilterButtons()
    }

    override fun setupViews() {
        // Applied again here so the media filter matches the tile each time the view is built. It
        // relies on feedTile already being set by onCreate.
        applyDefaultMediaFilter()
        setHasOptionsMenu(true)
        setupNewsFeedAdapter(feedTile)
        setupToolbar()
        setupRefresh()
        setupSearchListener()
        // At this point the toolbar may not be measured yet, so updateListMargin can fall back to
        // the fixed header spacing. measureHeader below then measures the toolbar explicitly.
        updateListMargin(true)
        skeletonTotalItemLayout.makeVisible()
        bindFilterClicks()
        skeletonLoaderLayout.makeVisible()
        // Runs after the skeleton layouts are made visible, so the delayed transition slides the
        // button group in over a six-second duration.
        animateLayout()
        measureHeader()
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume because the base class can change fragmentType while another
        // screen is shown.
        fragmentType = FragmentType.FEED_LIST_FRAGMENT
        viewModel2.trackScreenView()
        setupNewsFeedAdapterListener()
        setMenuVisibility(true)
        // Observed on resume rather than in setupListeners. Because it is the same observer and
        // owner each time, repeated resumes do not add a second callback.
        viewModel2.initialLoadState.observe(this, selectionStateObserver)
        handlePendingReload()
        // Runs after handlePendingReload so the 200 ms check sees the load state after any refresh
        // that was just triggered.
        scheduleLoadingDismiss()
    }

    override fun onPause() {
        super.onPause()
        // Clears the refresh flag so updateInitialState does not smooth-scroll to the top for a
        // refresh that was left unfinished when the user navigated away.
        viewModel2.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val elevation = resources.getDimension(R.dimen.app_bar_elevation)
        // Ties the toolbar elevation to the list's scroll position, using the app bar elevation
        // dimension as the raised value.
        toolbar.applyRecyclerElevation(rvNewsFeed, elevation)
    }

    private fun applyActiveFilter() {
        //apply active filter item from main activity
        val data = viewModel.currentFilterValue()
        // The activity's filter is copied in only when it has filterAll set. Otherwise this
        // fragment keeps its own media and date selections and no refresh is made.
        if (data.filterAll) {
            viewModel2.mSelectedFilter.filterAll = data.filterAll
            viewModel2.mSelectedFilter.feedsMediaTypeFilter = data.feedsMediaTypeFilter
            viewModel2.mSelectedFilter.feedsDateFilter = data.feedsDateFilter
            refreshFilterButtons()
            refreshFeed()
        }

        // Registered here, after the first filter event, so the adapter's search highlight follows
        // the view model's query from then on.
        viewModel2.searchQuery.observe(this, searchQueryObserver)
    }

    private fun handleSelectionState(state: ListState?) {

        // Maps the initial load state to the menu: items are disabled while loading and when the
        // list reached its end, and enabled for success or any other state.
        when (state) {
            is ListState.Loading -> {
                setMenuItemEnabled(false)
            }
            is ListState.End -> {
                // The select item is disabled by id as well as through setMenuItemEnabled. The
                // call is a no-op while the options menu does not exist yet.
                val item = menu?.findItem(R.id.select)
                item?.isEnabled = false
                setMenuItemEnabled(false)
                // On End, the loading flag is switched off and the selected filters are cleared.
                viewModel2.setLoading(false)
                viewModel2.clearSelectedFilters()
            }
            is ListState.Success -> {
                setMenuItemEnabled(true)
            }

            else -> {
                setMenuItemEnabled(true)
            }
        }
    }

    override fun showLoading() {
        // The empty layout is hidden only while the adapter holds no items. A loading state on a
        // list that already has rows leaves the layout as it is.
        if (newsFeedAdapter.itemCount == 0) emptyLayout.makeGone()
    }

    override fun showEmptyState() {
        viewModel2.startLoadingDelay()
        setRefreshEnabled(true)
        viewModel2.clearSelectedFilters()
    }

    override fun showErrorState() {
        skeletonTotalItemLayout.makeGone()
        total_items_count_textview.makeVisible()
        skeletonLoaderLayout.makeGone()
        emptyLayout.makeVisible()
    }

    override fun showErrorMessage(msg: String?) {
        viewModel2.clearSelectedFilters()
        skeletonLoaderLayout.makeGone()
    }

    override fun onItemDeselected(filter: FilterOption) {
        // Marks the option as tapped before it is applied. The sheet is dismissed, then the button
        // labels are redrawn from the updated filter and a new search is started.
        filter.tapped = true
        viewModel2.applyFilter(filter)
        mainActivity.dismissFilterSheet()
        refreshFilterButtons()
        refreshFeed()
    }

    override fun onItemSelected(filter: FilterOption) {

        // Selecting an item only clears the pressed look that bindFilterClicks set when the sheet
        // opened. The filter itself is applied in onItemDeselected.
        when (filter) {
            FilterOption.FEED_FILTER_MEDIA_TYPE -> {
                mediaFilterButton.isActivated = false
            }

            FilterOption.FEED_FILTER_TIME_DATE -> {
                dateFilterButton.isActivated = false

            }
            else -> {}
        }
    }

    // Matches the search button height to the reset button
    private fun measureHeader() {
        // measure(0, 0) passes UNSPECIFIED specs, so the toolbar reports its natural height even
        // before the first layout pass. That height becomes the header height.
        toolbar.measure(0, 0)
        setHeaderHeight(toolbar.measuredHeight)

        resetAllOptionsButton.measure(0, 0)
        searchButtonView.layoutParams.height = resetAllOptionsButton.measuredHeight
        searchButtonView.requestLayout()
    }

    private fun updateInitialState() {
        // The scroll back to the top runs only for a refresh started while this screen was
        // resumed. The flag is cleared here and in onPause.
        if (viewModel2.isRefreshing) {
            rvNewsFeed.smoothScrollToPosition(0)
            viewModel2.isRefreshing = false
        }
        skeletonTotalItemLayout.makeGone()
        emptyLayout.makeGone()
        skeletonLoaderLayout.makeGone()
        total_items_count_textview.makeVisible()
    }

    private fun applySaveState(state: ReportSharingViewModel.ReportListState) {
        // The base handler runs first. For a save or unsave, the current page is re-marked so the
        // rows show the new saved flag, and access is updated. Any other state is left to the base
        // handler.
        handleListSaveState(state)
        when (state) {
            ReportSharingViewModel.ReportListState.LIS_SAVED -> {
                viewModel2.pagedList.value?.let { viewModel2.markSavedFeeds(it) }
                viewModel.onAccessChanged(true)
            }
            ReportSharingViewModel.ReportListState.LIS_UNSAVED -> {
                viewModel.onAccessChanged(false)
                viewModel2.pagedList.value?.let { viewModel2.markSavedFeeds(it) }
            }
            else -> {}
        }
    }

    private fun onFeedsLoaded(pagedList: PagedList<NewsFeed>) {
        // Parent titles are shown only when the tile supports syndication.
        newsFeedAdapter.parentTitlesEnabled = feedTile.supportSyndication

        // While items are selected, each parent id in the new page is registered with a null
        // position, so the adapter knows the parent without overwriting a position it already
        // stored. For example, parents A (already known) and B (new) in the page leave A untouched
        // and add B with null.
        if (newsFeedAdapter.selectedItemsView.isNotEmpty()) {
            for (feed in pagedList) {
                val parentId = feed.parentId
                if (parentId != null && !newsFeedAdapter.parentPositions.containsKey(parentId)) {
                    newsFeedAdapter.parentPositions[parentId] = null
                }
            }
        }
        // The commit callback runs only after the adapter has applied the new list, so the scroll
        // to the top acts on the new rows and not on the old ones.
        newsFeedAdapter.submitList(pagedList) { scrollToTopIfNeeded() }
        viewModel.newsFeeds = pagedList

        if (pagedList.size > 0) newsFeedAdapter.hideHeaders()

        // A save or unsave that ended before this page arrived is replayed on the selected items
        // after a delay. INITIAL means there is nothing to replay.
        val state = viewModel2.reportListState.value
        if (state != null && state != ReportSharingViewModel.ReportListState.INITIAL) {
            scheduleSaveStateUpdate(state)
        }
        updateListMargin(true)
    }

    private fun scrollToTopIfNeeded() {
        // The null check covers a callback that arrives after the view is gone. In that case the
        // flag stays set for the next submitted list.
        if (scrollToTopPending && rvNewsFeed != null) {
            rvNewsFeed.scrollToPosition(0)
            scrollToTopPending = false
        }
    }

    // Places the list below the header, falling back to a fixed spacing while the header is not measured
    private fun updListMarginPlaceholder() = Unit

    private fun updateListMargin(withHeader: Boolean) {
        // The top margin is the toolbar's measured height. While that height is still 0, a fixed
        // dimension is used instead: the header spacing when withHeader is true, the logout button
        // height otherwise. For example, a measured height of 168 px gives a top margin of 168 px.
        val params = rlRefresh.layoutParams as ViewGroup.MarginLayoutParams
        val measuredHeight = toolbar.measuredHeight
        params.setMargins(
            0,
            if (measuredHeight == 0) {
                (if (withHeader) resources.getDimension(R.dimen.spacing_newsfeed_header)
                else resources.getDimension(R.dimen.logout_button_height)).toInt()
            } else measuredHeight,
            0,
            0
        )
        rlRefresh.layoutParams = params
    }

    private fun handlePendingReload() {
        // A pending refresh is first turned into a refresh request, so both flags are handled in
        // this one call. Each flag is reset after use, so a request triggers only one reload.
        if (viewModel.pendingRefresh.value == true) {
            viewModel.refreshRequested.value = true
            viewModel.pendingRefresh.value = false
        }
        if (viewModel.refreshRequested.value == true) {
            // Passes false here, while the pull-to-refresh gesture in onRefreshRequested passes
            // true.
            viewModel2.onPullToRefresh(false)
            viewModel.refreshRequested.value = false
        }
        viewModel.postPendingQuery(feedTile.title)
    }

    private fun scheduleLoadingDismiss() {
        // 200 ms after resume, the menu items are disabled again if the initial load had already
        // reached End. This covers a menu that was enabled while the End state was delivered. The
        // check runs on the main thread because the Timer thread must not touch the menu.
        timer.schedule(object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    if (viewModel2.initialLoadState.value == ListState.End) {
                        setMenuItemEnabled(false)
                    }
                }
            }
        }, 200)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.select) {
            // Choosing select refreshes the list with everything selected, which also sets the
            // loading flag in refreshIfVisible.
            refreshIfVisible(true)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // The first three action-mode items are disabled and the first one is hidden. The return
        // value reports whether an action mode is currently held.
        menu?.getItem(0)?.isEnabled = false
        menu?.getItem(0)?.isVisible = false
        menu?.getItem(1)?.isEnabled = false
        menu?.getItem(2)?.isEnabled = false
        return actionMode != null
    }

    private fun updateFilterButton(filter: FilterOption) {
        when (filter) {
            FilterOption.FEED_FILTER_TIME_DATE -> {
                val button = dateFilterButton
                // The date label is the selected item's display name. It is null when no item is
                // set or the fragment has no context, which leaves the text empty.
                button.text = filter.filter?.let { item ->
                    context?.getString(item.displayName)
                }

                // A non-default date choice is shown as active: highlighted text color, active
                // chevron and selected state.
                button.setTextColor(getTextColor(!filter.isDefault()))
                button.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getChevronDrawable(!filter.isDefault()),
                    null
                )
                button.isSelected = !filter.isDefault()
                button.isActivated = false
            }

            FilterOption.FEED_FILTER_MEDIA_TYPE -> {
                // Selected count, selected ids (split on commas) and total count together choose
                // the label. With 5 types: 5 selected and 5 ids give "all media types", 3 selected
                // gives the count label with 3, 1 selected gives that type's name. With 0
                // selected, 5 ids give "all", while a different id count with more than one type
                // shows the count label with the total.
                val selectedCount = filter.getMediaItemSelectedCount(true)
                val selectedItems = filter.getSelectedMediaItemIds(true).split(",")
                val totalCount = filter.getFeedMediaItemCount()
                val isAll = selectedCount == totalCount && totalCount == selectedItems.size
                val hasFilterApplied = selectedCount > 0

                if (isAll || (selectedCount == 0) && (selectedItems.size == totalCount)) {
                    mediaFilterButton.text =
                        context?.getString(R.string.all_media_types)
                } else if (selectedCount in 2..<totalCount) {
                    val countFormatted =
                        NumberFormat.getIntegerInstance().format(selectedCount)
                    mediaFilterButton.text =
                        context?.getString(R.string.media_type_count, countFormatted)
                } else if (selectedCount in 2..totalCount) {
                    val countFormatted =
                        NumberFormat.getIntegerInstance().format(selectedCount)
                    mediaFilterButton.text =
                        context?.getString(R.string.media_type_count, countFormatted)
                } else if ((selectedCount == 0) && totalCount > 1 && totalCount != selectedItems.size) {
                    val countFormatted =
                        NumberFormat.getIntegerInstance().format(totalCount)
                    mediaFilterButton.text =
                        context?.getString(R.string.media_type_count, countFormatted)
                } else if ((selectedCount == 1 || totalCount == 1)) {
                    mediaFilterButton.text =
                        filter.getSelectedMediaTypeFilterItem(true)?.let { item ->
                            context?.getString(item.displayName)
                        }
                }

                val button = mediaFilterButton
                button.setTextColor(getTextColor(hasFilterApplied))
                button.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getChevronDrawable(hasFilterApplied),
                    null
                )
                button.isSelected = hasFilterApplied
                button.isActivated = false
                // With exactly one media type, which is also the selected one, there is nothing
                // else to choose, so the button is disabled.
                if (selectedCount == 1 && totalCount == 1) {
                    button.isEnabled = false
                }
            }

            else -> {

            }
        }
    }

    private fun setTotalItemsCount(message: String) {
        // The message must be a plain decimal integer, otherwise parseInt throws
        // NumberFormatException. The value is then grouped for the default locale, for example
        // "12345" becomes "12,345" in a US locale.
        val count = Integer.parseInt(message)
        val formatted = NumberFormat.getIntegerInstance().format(count)
        total_items_count_textview.text = formatted
    }

    private fun updateSearchText(message: String) {
        newsFeedAdapter.searchQuery = message
    }

    private fun refreshFeed() {
        // The skeleton is shown and the cached list in the shared view model is dropped before the
        // new search, so nothing reads the old page while the new one loads.
        skeletonLoaderLayout.makeVisible()
        setHeaderHeight(toolbar.measuredHeight)
        viewModel.newsFeeds = null
        // One-shot flag. It is consumed by scrollToTopIfNeeded after the next list is submitted while the list is shown.
        scrollToTopPending = true
        viewModel2.search(feedTile.savedSearchID)
    }

    // Updates the saved flag of the selected feeds after a short delay
    private fun scheduleSaveStateUpdate(state: ReportSharingViewModel.ReportListState) {
        // 500 ms later, on the main thread, each selected feed gets the saved flag of the finished
        // state. The selection is then restored in the adapter and the action mode refreshed. The
        // state is reset to INITIAL last, so later page loads in onFeedsLoaded do not schedule the
        // update again.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    // The selection is copied to a list first, so restoreSelectedFeeds receives a
                    // fixed snapshot rather than the adapter's live map.
                    val saved = newsFeedAdapter.selectedItemsView.values.toList()
                    for (feed in saved) {
                        when (state) {
                            ReportSharingViewModel.ReportListState.LIS_SAVED -> feed.isDatabaseSaved =
                                true

                            ReportSharingViewModel.ReportListState.LIS_UNSAVED -> feed.isDatabaseSaved =
                                false

                            else -> {}
                        }
                    }
                    newsFeedAdapter.restoreSelectedFeeds(saved)
                    updateActionMode()
                    viewModel2.reportListState.value = ReportSharingViewModel.ReportListState.INITIAL
                }
            }
        }, 500)
    }

    private fun applyDefaultMediaFilter() {
        val filter = FilterOption.FEED_FILTER_MEDIA_TYPE
        // Replaces the media filter's choices with the tile's own media types, copied into a new
        // ArrayList, and makes it the selected media filter.
        filter.feedMediaTypeFilter = feedTile.mediaTypeList.toCollection(ArrayList())
        viewModel2.mSelectedFilter.feedsMediaTypeFilter = filter
    }

    private fun bindFilterClicks() {
        mediaFilterButton.setOnClickListener {
            // The button stays activated while its sheet is open. onItemSelected and
            // updateFilterButton set it back to false.
            mediaFilterButton.isActivated = true
            mainActivity.showFilterSheet(this, viewModel2.mSelectedFilter.feedsMediaTypeFilter, true)
        }

        dateFilterButton.setOnClickListener {
            dateFilterButton.isActivated = true
            mainActivity.showFilterSheet(this, viewModel2.mSelectedFilter.feedsDateFilter, true)
        }

        resetAllOptionsButton.setOnClickListener {
            resetFilters()
        }

        searchButtonView.setOnClickListener {
            // filterAll is cleared before the filter is posted and handed to the filter screen. It
            // is set again only by the activity's filter in applyActiveFilter.
            viewModel2.mSelectedFilter.filterAll = false
            viewModel.postCurrentFilter(viewModel2.mSelectedFilter)
            // All filters applies its choices to this feed (FEED_SCREEN: the list's filterApplied).
            filterViewModel.setSourceScreen("FEED_SCREEN")
            filterViewModel.setFeedFilter(viewModel2.mSelectedFilter)
            // The filter screen is opened only after the shared filter view model holds both the
            // source screen and the feed filter it reads.
            val action = NewsFeedListDirections.actionToFeedFilter(true)
            findNavController().navigate(action)
        }
    }

    private fun animateLayout() {
        val slide = Slide(48)
        slide.duration = 6000L
        slide.addTarget(buttonGroup)
        TransitionManager.beginDelayedTransition(feed_list_content_parent_view, slide)
    }

    private fun setupSearchListener() {
        emptyFeedsSearchButton.setOnClickListener {
            findNavController().navigate(NewsFeedListDirections.actionToSearch())
        }
    }

    private fun resetFilters() {
        // Both filters go back to their defaults, and the date filter then gets the start and end
        // of a new CustomDateRange. The result is posted to the shared view model before the
        // buttons and the feed are refreshed.
        val range = FilterItem.CustomDateRange()
        viewModel2.mSelectedFilter.feedsMediaTypeFilter.reset()
        viewModel2.mSelectedFilter.feedsDateFilter.reset()
        viewModel2.mSelectedFilter.feedsDateFilter
            .setDateRange(endDate = range.endDate, startDate = range.startDate)
        viewModel.postCurrentFilter(viewModel2.mSelectedFilter)
        refreshFilterButtons()
        refreshFeed()
    }

    private fun refreshFilterButtons() {
        // The date button is redrawn only when the date filter has an item selected. The media
        // button is redrawn every time.
        if (viewModel2.mSelectedFilter.feedsDateFilter.filter != null) {
            updateFilterButton(viewModel2.mSelectedFilter.feedsDateFilter)
        }
        updateFilterButton(viewModel2.mSelectedFilter.feedsMediaTypeFilter)
    }

    private fun observeActionMode(isActive: Boolean) {
        // While selection mode is active, the bottom navigation is hidden, the adapter shows
        // selection controls and the status bar style is flipped.
        eventBus.postEvent(FeedEvent.ToggleNavigation(!isActive))
        newsFeedAdapter.setSelectionMode(isActive)
        rvNewsFeed.invalidate()
        requireActivity().setLightStatusBar(!isActive)
        if (isActive) {
            // Only one action mode is started per activation. When selection ends, it is finished
            // and the field is cleared, so the next activation starts a fresh one.
            if (actionMode == null) {
                actionMode = requireActivity().startActionMode(this)
            }
        } else {
            actionMode?.finish()
            actionMode = null
        }
    }

    override fun onExportSelected() {
        // The saved flag for the share text comes from the first selected item only, and is false
        // when nothing is selected.
        val isSaved = newsFeedAdapter.selectedItemsView.values.firstOrNull()?.let {
            viewModel.isMediaStreamVisible(
                it
            )
        } ?: false
        val message = viewModel2.buildShareText(newsFeedAdapter.selectedItemsView, isSaved)
        val subject = viewModel2.buildShareSubject(newsFeedAdapter.selectedCount)
        FirebaseAnalyticsTracker.trackShare(getAnalytics())
        shareText(this, subject, message, 10001)
    }

    override fun onSaveSelected() {
        viewModel2.saveReports(newsFeedAdapter.selectedItemsView.values.toList())
    }

    override fun onUnsaveSelected() {
        // Unsaving loads the reports for the selected feeds rather than removing them here. The
        // outcome arrives later through reportListState and applySaveState.
        viewModel2.loadReportsFor(newsFeedAdapter.selectedItemsView.values.toList())
    }

    override fun onOptionsSelected() {}

    // export: Share opens the export dialog of the selected items. A PDF is built by PdfBuilderActivity (which
    // also sends the e-mail when chosen); the e-mail alone goes through the hub.
    private var exportDialog: ExportFullScreenDialog? = null

    override fun onShareSearch() {
        exportDialog = ExportFullScreenDialog.create(childFragmentManager, destroyDisposables, newsFeedAdapter.selectedItemsView.values.toList(),
            viewModel.showSentiments, viewModel.readOnlySentiments, true, ReportOption(), false, viewModel.tabReportAction.value, this, this, this)
    }

    override fun onReportsCompared(exportOption1: SavedReportFragment.ExportOption, exportOption2: SavedReportFragment.ExportOption,
                                   currentItemOptionName: String, currentReportOption: ReportOption) { with(currentReportOption) {
        // The sort direction is passed on as the string "true" only when sortOptionIsAsc is 1, and
        // "false" for any other value.
        val sortAsc = (sortOptionIsAsc == 1).toString()
        // The PDF option wins when both options are chosen: the PDF builder gets the e-mail choice
        // as an extra and handles both. The e-mail-only path runs only when the PDF option is off.
        if (exportOption1.isSelected) {
            startActivity(Intent(requireContext(), PdfBuilderActivity::class.java)
                .putExtra("com.dalvitor.saved.prospectids", currentItemOptionName)
                .putExtra("com.dalvitor.saved.export.title", reportTile).putExtra("com.dalvitor.saved.export.summary", report_summary)
                .putExtra("com.dalvitor.saved.export.sortBy", sortOptionName).putExtra("com.dalvitor.saved.export.sortAsc", sortAsc)
                .putExtra("com.dalvitor.saved.export.groupByPDF", groupOptionNamePDF)
                .putExtra("com.dalvitor.saved.export.groupByEMAIL", groupOptionNameEmail)
                .putExtra("com.dalvitor.saved.export.email.selected", exportOption2.isSelected))
        } else if (exportOption2.isSelected) {
            // The export state is cleared before observing, so a state left over from an earlier
            // export does not reach the dialog. Because the dialog is the lifecycle owner, the
            // observer goes away with the dialog.
            viewModel.clearExportState()
            viewModel.exportReportState.observe(exportDialog!!) { state ->
                when (state) {
                    ExportReportState.Sending -> exportDialog?.showEmailSending()
                    ExportReportState.Sent -> exportDialog?.hideProgress()
                    ExportReportState.Failed -> exportDialog?.showProgress()
                    else -> Unit
                }
            }
            // A null e-mail group-by name is sent as an empty string.
            viewModel.exportReport(currentItemOptionName, reportTile, report_summary, sortAsc, sortOptionName, groupOptionNameEmail.orEmpty())
        }
    } }

    /**
     * These callbacks from the export dialog and report options need no action on this screen, and
     * each returns Unit.
     */
    override fun onExportItemClick(position: Int) = Unit
    override fun onDescriptionChanged() = Unit
    override fun onExportDismissed() = Unit
    override fun onTitleChanged() = Unit
    override fun onSortChanged(sortSelection: SortSelection) = Unit
    override fun onGroupByOptionChanged(groupByOption: GroupByOption) = Unit
    override fun onReportOptionRemoved(reportOption: ReportOption) = Unit
    override fun onDismiss() = Unit
    override fun onReportOptionEdited(reportOption: ReportOption) = Unit
    override fun onReportOptionReady(reportOption: ReportOption) = Unit
    override fun onCancel() = Unit

    override fun refreshIfVisible(allSelected: Boolean) {
        super.refreshIfVisible(allSelected)
        // The base refresh runs first. The loading flag then follows the allSelected argument.
        viewModel2.setLoading(allSelected)
    }

    override fun onScrollStateChanged(newState: Boolean) = Unit
}
