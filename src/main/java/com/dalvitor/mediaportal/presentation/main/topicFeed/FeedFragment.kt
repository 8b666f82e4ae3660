/*
 * Shows a paged news feed for the user's topics, with filter buttons for media type, date, topics
 * and sort, and a multi-select action mode for saving, exporting, sharing and adding items to
 * reports or topics. All filter choices are written into feedViewModel.filterState, which lives in
 * an activity-scoped view model. Each change then runs the same sequence: applyFilters,
 * updateFilterUi to restyle the buttons, and reloadTopics, which clears the list and calls
 * loadFeeds. LiveData observers are registered once through setupListeners from onCreate, guarded
 * by listenersAdded. Loaded pages arrive through the feeds observer into setFeedItems and the
 * adapter. A pending saved or unsaved state is reapplied to the selected items 500 ms after each
 * list is submitted.
 */
package com.dalvitor.mediaportal.presentation.main.topicFeed

import app.reports.AddToReportAdapter
import app.analytics.FirebaseAnalyticsTracker
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.report3.ReportSharingViewModel.ReportListState
import app.report3.BaseNewsFeedFragment
import app.report3.BaseNewsFeedFragment.FragmentType
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.removeSubTopics
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.AddToTopicDialogFragment
import com.dalvitor.mediaportal.presentation.main.filter.SelectionListener
import com.dalvitor.mediaportal.presentation.main.filter.TopicFilterListener
import com.dalvitor.mediaportal.presentation.main.filter.TopicOrderListener
import com.dalvitor.mediaportal.presentation.main.search.sort.SortFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import presentation.filter.ContactsFilterViewModel
import app.feed.FeedDirections
import app.feed.LoadResult
import app.feed.ReportResult
import filter.FilterViewModel
import app.feed3.ListState
import app.feed3.SwipeState
import app.newsfeed.adapter.ReportsViewModel
import app.topics.ui.TopicSearchSource
import app.topics.ui.TopicsFilterDialog
import app.topics.TopicProvider
import app.topics.TopicLookup
import app.topics.TopicOrderState
import app.topics.TopicViewModel
import app.util.getDrawableCompat
import app.util.makeGone
import app.util.makeVisible
import app.util.observeNonNull
import app.util.setLightStatusBar
import app.util.shareText
import app.util.toNonNullLiveData
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * The listener interfaces make this fragment the callback target for the topic order dialog, the
 * media type and date filter sheets, the sort sheet and the add-to-report options, so all of them
 * feed changes back into the same filter state.
 */
class FeedFragment : BaseNewsFeedFragment(), SelectionListener, TopicFilterListener,
    TopicOrderListener, SortFragment.OnApplySortListener, AddToReportAdapter.OnAddToReportListener {

    override fun onTopicOrderApplied(selectedTopics: List<TopicOrderData>) {

    }

    /**
     * Replaces the topic selection, marks the topic filter as no longer default, and then runs the
     * common apply, restyle and reload sequence.
     */
    override fun onTopicOrderChanged(selectedTopics: List<TopicOrderData>) {
        with(feedViewModel) {
            // toMutableList makes a new list, so later edits to the filter's topic list do not
            // change the list the dialog passed in.
            filterState.feedScreenTopicsFilter.selectedTopics = selectedTopics.toMutableList()
            filterState.isTopicFilterDefault = (false)
            feedViewModel.applyFilters()
        }
        updateFilterUi()
        reloadTopics()
    }

    /**
     * beginDelayedTransition animates the layout changes made under feed_constraints before the
     * next frame. Because the transition targets only message_constraints, only that view slides
     * in from the top, over 6000 ms. It is started once from setupViews.
     */
    private fun setupSaveDelayConstraints() {
        val transition: Transition = Slide(Gravity.TOP)
        transition.duration = 6000L
        transition.addTarget(requireView().findViewById<ConstraintLayout>(R.id.message_constraints))
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.feed_constraints), transition)
    }

    /**
     * Switches the screen in and out of selection mode. When enabled, it disables swipe and puts
     * the adapter in selection mode. It also drops the light status bar and starts an action mode
     * with this fragment as the callback, but only if none is running, so repeated true values do
     * not start a second one. When disabled, it finishes the action mode and drops the reference,
     * so the next enable starts a fresh one.
     */
    private fun observeActionMode(isEnabled: Boolean) {
        eventBus.postEvent(SwipeState.SwipeEnableState(!isEnabled))
        newsFeedAdapter.setSelectionMode(isEnabled)
        requireView().findViewById<RecyclerView>(R.id.rvNewsFeed).invalidate()
        requireActivity().setLightStatusBar(!isEnabled)
        if (isEnabled) {
            if (actionMode == null)
                actionMode = requireActivity().startActionMode(this)
        } else {
            actionMode?.finish()
            actionMode = null
        }
    }

    /**
     * Each view model is scoped to the activity, so the filter state, topics and loaded feeds
     * outlive this fragment's view. Other fragments that ask the same activity for the same types
     * share them.
     */
    private val feedViewModel: TopicViewModel by activityViewModels { viewModelFactory }
    private val filterViewModel: ContactsFilterViewModel by activityViewModels { viewModelFactory }
    private val mainViewModel: FilterViewModel by activityViewModels { viewModelFactory }
    private val topicFeedViewModel: ReportsViewModel by activityViewModels { viewModelFactory }


    /**
     * Runs on every filterApplied emission. The first part copies a pending whole-screen filter
     * into the feed filter and reloads. The second part registers the report-list and search
     * observers, but only on the first call. Those observers use the fragment as lifecycle owner,
     * so without the filterObserversAdded guard each later emission would add another copy.
     */
    private fun observeFilters() {
        val mFilter = viewModel.filterState
        // filterAll is cleared after copying, so the same pending filter is applied once even if
        // filterChanged fires again.
        if (mFilter.filterAll) {
            with(feedViewModel) {
                // Only the filterAll flag, the media type filter and the date filter are copied
                // here. Contacts, outlets, locations and sentiments in viewModel.filterState are
                // not copied.
                filterState.filterAll = (mFilter.filterAll)
                filterState.feedScreenMediaTypeFilter = mFilter.feedScreenMediaTypeFilter
                filterState.feedScreenDateFilter = mFilter.feedScreenDateFilter
                filterState.isTopicFilterDefault = (false)
            }
            mFilter.filterAll = false
            feedViewModel.applyFilters()
            updateFilterUi()
            reloadTopics()
        }

        if (filterObserversAdded) return
        filterObserversAdded = true
        // After handleListSaveState, SAVED and UNSAVED both re-run onFeedsLoaded with the latest
        // loaded feeds and record the saved flag in viewModel. SAVED records the flag after
        // reprocessing the feeds, while UNSAVED records it before. INITIAL and any other state do
        // nothing here.
        feedViewModel.reportListState.observe(this) { reportListState ->
            handleListSaveState(reportListState)
            when (reportListState) {
                ReportListState.LIS_SAVED -> {
                    feedViewModel.loadedFeeds.value?.let {
                        feedViewModel.onFeedsLoaded(it)
                    }
                    viewModel.setFeedsSaved(true)
                }
                ReportListState.LIS_UNSAVED -> {
                    viewModel.setFeedsSaved(false)
                    feedViewModel.loadedFeeds.value?.let {
                        feedViewModel.onFeedsLoaded(it)
                    }
                }
                else -> {
                }
            }
        }
        feedViewModel.searchText.observe(this) { searchText ->
            updateFeedSearch(searchText)
        }
    }

    /**
     * The submitList callback runs once the new list is committed to the adapter, which clears
     * isLoading. The header is shown only for a non-empty list, and the menu is enabled only then.
     * Example: a list of 0 items leaves the header hidden and calls setMenuItemEnabled(false).
     */
    private fun setFeedItems(it: PagedList<NewsFeed>) {
        newsFeedAdapter.submitList(it) {
            viewModelEmptyCheck()
        }

        if (it.size > 0) {
            newsFeedAdapter.showHeader()
        }

        // A report-list state other than INITIAL means a save or unsave has not yet been applied
        // to the selection. It is scheduled again for the newly submitted list, and
        // postDelayedSave resets the state to INITIAL afterwards.
        feedViewModel.reportListState.value?.let { reportListState ->
            if (reportListState != ReportListState.INITIAL) {
                postDelayedSave(reportListState)
            }
        }
        updateFeedMargin(true)
        setMenuItemEnabled(it.size > 0)
    }

    /**
     * Clearing isLoading stops showLoading from showing the skeleton again once a list has
     * arrived.
     */
    private fun viewModelEmptyCheck() {
        if (isLoading) {
            isLoading = false
        }

    }

    /**
     * Brings the feed filter back to its defaults. It resets the three screen filters and sets the
     * date range to what a new CustomDateRange holds. It replaces the four selection lists with
     * new empty lists and points the media type filter back at the shared
     * FEED_SCREEN_FILTER_MEDIA_TYPE constant, in case a copied filter had replaced it. The
     * contacts in filterViewModel are cleared too, and the result is handed to viewModel. It is
     * called from onCreate and clearAllFilters.
     */
    private fun resetFilters() {
        with(feedViewModel.filterState) {
            feedScreenMediaTypeFilter.reset()
            feedScreenDateFilter.reset()
            val dateRange = FilterItem.CustomDateRange()
            feedScreenDateFilter.setDateRange(startDate = dateRange.startDate, endDate = dateRange.endDate)
            feedScreenTopicsFilter.reset()
            selectedMediaOutlets = ArrayList()
            selectedContacts = ArrayList()
            selectedLocations = ArrayList()
            selectedSentiments = ArrayList()
            feedScreenMediaTypeFilter = FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE
        }
        with(filterViewModel) {
            clearContacts()
        }
        viewModel.setFeedFilter(feedViewModel.filterState)
    }

    /**
     * Only when the adapter already holds items does it show the list and rebind every row. An
     * empty adapter leaves the list's visibility as it is.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshItems() {
        if (newsFeedAdapter.itemCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.rvNewsFeed).makeVisible()
            newsFeedAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only lists present in the pending selection overwrite the feed filter. the pending flag is
     * cleared so the selection is applied once.
     */
    private fun applyFilterOutlets() {
        filterViewModel.feedFilters.value?.selectedMediaOutlets?.let {
            feedViewModel.filterState.selectedMediaOutlets = it
        }
        filterViewModel.feedFilters.value?.selectedContacts?.let {
            feedViewModel.filterState.selectedContacts = it
        }
        filterViewModel.feedFilters.value?.selectedLocations?.let {
            feedViewModel.filterState.selectedLocations = it
        }
        filterViewModel.feedFilters.value?.selectedSentiments?.let {
            feedViewModel.filterState.selectedSentiments = it
        }
        feedViewModel.filterState.isTopicFilterDefault = (false)
        feedViewModel.applyFilters()
        filterViewModel.setFilterPending(false)
        updateFilterUi()
        reloadTopics()
    }

    private fun showEmptyMessage() {
        requireView().findViewById<TextView>(R.id.no_item_title).text = getString(R.string.empty_topic_feeds)
    }

    /**
     * Sets one filter button's label and look from its filter option. For media type,
     * selectedCount counts the chosen items, totalCount all items, and mediaTypeCount the items
     * available to the feed. Example with totalCount 5 and mediaTypeCount 5: 5 or 0 selected shows
     * all media types, 3 selected shows the count 3, and 1 selected shows that item's name. With
     * mediaTypeCount 4 and nothing selected, the count 4 is shown. When no branch matches, the
     * button keeps its previous text.
     */
    private fun updateFilterButton(filterOption: FilterOption) {

        when (filterOption) {
            FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                val selectedCount = filterOption.getMediaItemSelectedCount(isAllTopics = true)
                val totalCount = filterOption.getFilterItems().size
                val mediaTypeCount = filterOption.getFeedMediaItemCount(isAllTopics = true)

                if ((selectedCount == mediaTypeCount && mediaTypeCount == totalCount) || (selectedCount == 0 && totalCount == mediaTypeCount) || filterOption.isDefault()) {
                    requireView().findViewById<Button>(R.id.feed_filter_media_type).text = context?.getString(R.string.all_media_types)
                } else if (selectedCount in (2 until mediaTypeCount)) {
                    val s = NumberFormat.getIntegerInstance().format(selectedCount)
                    requireView().findViewById<Button>(R.id.feed_filter_media_type).text = context?.getString(R.string.media_type_count, s)
                } else if (selectedCount >= 2 && selectedCount == mediaTypeCount) {
                    val s = NumberFormat.getIntegerInstance().format(selectedCount)
                    requireView().findViewById<Button>(R.id.feed_filter_media_type).text = context?.getString(R.string.media_type_count, s)
                } else if (selectedCount == 0 && mediaTypeCount > 1 && mediaTypeCount != totalCount) {
                    val s = NumberFormat.getIntegerInstance().format(mediaTypeCount)
                    requireView().findViewById<Button>(R.id.feed_filter_media_type).text = context?.getString(R.string.media_type_count, s)
                } else if (selectedCount == 1 || mediaTypeCount == 1) {
                    requireView().findViewById<Button>(R.id.feed_filter_media_type).text = filterOption.getSelectedMediaTypeFilterItem(isAllTopics = true)?.let {
                        context?.getString(it.displayName)
                    }
                }

                // The colour, chevron and selected state mark a non-default filter. isActivated
                // was set to true when the sheet opened, so it is cleared here once the button is
                // redrawn.
                requireView().findViewById<Button>(R.id.feed_filter_media_type).setTextColor(getTextColor(!filterOption.isDefault()))
                requireView().findViewById<Button>(R.id.feed_filter_media_type).setCompoundDrawablesWithIntrinsicBounds(null, null, getChevronDrawable(!filterOption.isDefault()), null)
                requireView().findViewById<Button>(R.id.feed_filter_media_type).isSelected = !filterOption.isDefault()
                requireView().findViewById<Button>(R.id.feed_filter_media_type).isActivated = false

                // With exactly one media type available and selected, there is nothing else to
                // choose, so the button is disabled.
                if (selectedCount == 1 && mediaTypeCount == 1) {
                    requireView().findViewById<Button>(R.id.feed_filter_media_type).isEnabled = false
                } else {
                    requireView().findViewById<Button>(R.id.feed_filter_media_type).isEnabled = true
                }
            }
            // The date button shows the chosen item's display name. updateFilterUi calls this
            // branch only when a date item is set.
            FilterOption.FEED_SCREEN_FILTER_TIME_DATE -> {
                requireView().findViewById<Button>(R.id.feed_filter_time)
                    .text = filterOption.filter?.let {
                context?.getString(it.displayName)
            }

                requireView().findViewById<Button>(R.id.feed_filter_time).setTextColor(getTextColor(!filterOption.isDefault()))
                requireView().findViewById<Button>(R.id.feed_filter_time).setCompoundDrawablesWithIntrinsicBounds(null, null, getChevronDrawable(!filterOption.isDefault()), null)
                requireView().findViewById<Button>(R.id.feed_filter_time).isSelected = !filterOption.isDefault()
                requireView().findViewById<Button>(R.id.feed_filter_time).isActivated = false
            }
            // The topic total comes from the loaded topics, or 0 before they load. Example with 10
            // topics: 0 or 10 selected shows all topics, 3 selected shows the count 3, and 1
            // selected shows that topic's label. The button is styled active whenever at least one
            // topic is selected, including when all are.
            FilterOption.FEED_SCREEN_FILTER_TOPICS -> {
                val topicSelectedCount = filterOption.selectedTopics.size
                val totalCount = feedViewModel.topics.value?.size ?: 0
                val isAllTopicSelected = topicSelectedCount == totalCount
                val isActive = topicSelectedCount > 0
                if (isAllTopicSelected || topicSelectedCount == 0) {
                    requireView().findViewById<Button>(R.id.btnShowTopicsFilter)
                        .text = context?.getString(R.string.all_topics)
                } else if (topicSelectedCount in (2 until totalCount)) {
                    val s = NumberFormat.getIntegerInstance().format(topicSelectedCount)
                    requireView().findViewById<Button>(R.id.btnShowTopicsFilter).text = context?.getString(R.string.topics_filter_count, s)
                } else if (topicSelectedCount == 1) {
                    requireView().findViewById<Button>(R.id.btnShowTopicsFilter).text = filterOption.selectedTopics[0].label
                }
                requireView().findViewById<Button>(R.id.btnShowTopicsFilter).setTextColor(getTextColor(isActive))
                requireView().findViewById<Button>(R.id.btnShowTopicsFilter).setCompoundDrawablesWithIntrinsicBounds(null, null, getChevronDrawable(isActive), null)
                requireView().findViewById<Button>(R.id.btnShowTopicsFilter).isSelected = isActive
                requireView().findViewById<Button>(R.id.btnShowTopicsFilter).isActivated = false
            }
            else -> {
            }
        }
    }

    /**
     * Passing 0 to measure for both dimensions is an UNSPECIFIED measure spec, so the header
     * reports its natural height, which goes to setHeaderHeight. The filters icon button is then
     * given the measured height of the clear-all button, and requestLayout applies the new height.
     */
    private fun measureHeader() {
        requireView().findViewById<ConstraintLayout>(R.id.clGreetings).measure(0, 0)
        setHeaderHeight(requireView().findViewById<ConstraintLayout>(R.id.clGreetings).measuredHeight)
        requireView().findViewById<Button>(R.id.filter_newsfeed_clear_all).measure(0, 0)
        requireView().findViewById<ImageButton>(R.id.menu_filters).layoutParams.height =
            requireView().findViewById<Button>(R.id.filter_newsfeed_clear_all).measuredHeight
        requireView().findViewById<ImageButton>(R.id.menu_filters).requestLayout()
    }

    /**
     * Hands the current feed filter to filterViewModel, so the full filter screen opened next
     * starts from it.
     */
    private fun saveFilters() {
        feedViewModel.filterState.let {
            filterViewModel.setFeedFilter(it)
        }
    }

    /**
     * Each filter button sets isActivated while its sheet is open, and the sheets get this
     * fragment as their listener. The sort sheet returns through onApplySort.
     */
    private fun setupClickListeners() {
        setupTopicFilter()

        requireView().findViewById<Button>(R.id.feed_filter_sort).setOnClickListener {
            mainActivity.showSortSheet(false, true, this)
        }

        requireView().findViewById<Button>(R.id.feed_filter_media_type)
            .setOnClickListener {
                requireView().findViewById<Button>(R.id.feed_filter_media_type).isActivated = true
                mainActivity.showFilterSheet(this, feedViewModel.filterState.feedScreenMediaTypeFilter, false, true)
            }

        requireView().findViewById<Button>(R.id.feed_filter_time)
            .setOnClickListener {
                requireView().findViewById<Button>(R.id.feed_filter_time).isActivated = true
                mainActivity.showFilterSheet(this, feedViewModel.filterState.feedScreenDateFilter, false, true)
            }

        requireView().findViewById<Button>(R.id.filter_newsfeed_clear_all).setOnClickListener {
            clearAllFilters()
        }

        // The state is handed to the filter screen with its updated flag cleared. observeFilters
        // applies a returned filter only when filterAll is true.
        requireView().findViewById<ImageButton>(R.id.menu_filters).setOnClickListener {
            // The same "FEED_SCREEN" literal is used when navigating from filter_button_all, to
            // name this screen as the source.
            mainViewModel.setSourceScreen("FEED_SCREEN")
            mainViewModel.setFeedFilter(feedViewModel.filterState)
            feedViewModel.filterState.filterAll = (false)
            viewModel.setFeedFilter(feedViewModel.filterState)
            findNavController().navigate(FeedDirections.toNewsFeedTopics(false, true))
        }

        requireView().findViewById<Button>(R.id.filter_button_all).setOnClickListener {
            requireView().findViewById<Button>(R.id.filter_button_all).isActivated = true
            saveFilters()
            findNavController().navigate(FeedDirections.toScreen("FEED_SCREEN"))
        }

    }

    /**
     * Observed with the view lifecycle, so the observer is removed with the view. A Loading result
     * restyles the buttons and clears and reloads the list. A failure is shown through the error
     * component, and Idle does nothing.
     */
    private fun observeFeedState() {
        feedViewModel.loadResult.observe(viewLifecycleOwner) { state ->
            when (state) {
                is LoadResult.Loading -> {
                    updateFilterUi()
                    reloadTopics()
                }
                is LoadResult.LoadFailure -> {
                    errorComponent.showError(state.exception)
                }
                is LoadResult.Idle -> {
                }
            }
        }
    }

    /**
     * contentIfNotHandled returns an event's content once and null afterwards. This means a report
     * result already handled is not shown again when the view is recreated and the observer
     * receives the latest value.
     */
    private fun observeTopicsEvents() {
        topicFeedViewModel.reportResult.observe(viewLifecycleOwner) { event ->
            val response = event.contentIfNotHandled
            when (response) {
                is ReportResult.ReportSuccess -> {
                    // noOfItems chooses the plural form and is also the first format argument, and
                    // reportName is the second.
                    val pluralMessage = resources.getQuantityString(R.plurals.adding_miv_1_topic, response.noOfItems, response.noOfItems, response.reportName)
                    // After showing the message, it ends the action mode and clears the selection
                    // so the next report starts empty.
                    mainActivity.showMessage(pluralMessage, true)
                    actionMode?.finish()
                    newsFeedAdapter.selectedItemsView
                    updateActionMode()
                    newsFeedAdapter.resetSelection()
                }
                is ReportResult.ReportFailure -> {
                    errorComponent.showError(response.exception)
                }
                is ReportResult.ReportIdle, null -> {
                }
            }
        }
    }

    /**
     * isLoading is true from reloadTopics until the next submitted list is committed, and
     * showLoading shows the skeleton only while it is true.
     */
    private var isLoading = false
    /**
     * Read only through the enabled property. No code in this class changes it from false.
     */
    private var readOnly = false
    /**
     * filterObserversAdded and listenersAdded are one-time guards for observers registered with
     * the fragment lifecycle, which would otherwise pile up on repeated calls.
     */
    private var filterObserversAdded = false
    private var listenersAdded = false
    /**
     * Holds the one pending delayed save. It is replaced on each schedule and cancelled in
     * onDestroyView.
     */
    private var saveTimer: Timer? = null

    /**
     * Set when a new load starts, and consumed by showFeedContent, which scrolls to the first item
     * once.
     */
    private var scrollToTop = true

    /**
     * Reacts once the topic order has loaded. If no feeds have been loaded yet, it starts the
     * first load with the flag set to true and asks for a scroll to the top. It then stores the
     * topic list and starts loadTopicFeeds unless a load result is already Loading, so two loads
     * do not overlap.
     */
    private fun observeTopicList() {
        feedViewModel.topicOrderState.observe(this) {
            if (it is TopicOrderState.Content2) {
                feedViewModel.topics.value?.let { topicList ->
                    if (!feedViewModel.hasLoadedFeeds()) {
                        scrollToTop = true
                        feedViewModel.loadFeeds(topicList, true)
                    }
                    feedViewModel.setTopics(topicList)
                    if (feedViewModel.loadResult.value !is LoadResult.Loading) {
                        feedViewModel.loadTopicFeeds()
                    }
                }
            }
        }
    }

    private fun setupTopicFilter() {
        requireView().findViewById<Button>(R.id.btnShowTopicsFilter).makeVisible()
        requireView().findViewById<Button>(R.id.btnShowTopicsFilter)
            .setOnClickListener {
                onTopicFilterClick()
            }
    }

    /**
     * Opens the topic filter dialog only when the topic order is loaded, passing the top-level
     * list, a sub-topic provider, a search source and the current selection. The dialog reports
     * back through this fragment's topic listener methods.
     */
    private fun onTopicFilterClick() {
        requireView().findViewById<Button>(R.id.btnShowTopicsFilter).isActivated = true
        val topicTree = feedViewModel.topicOrderState.value
        if (topicTree is TopicOrderState.Content2) {
            // removeSubTopics works on this copy, while the search source below still reads the
            // full topicTree.topicOrder, including sub-topics.
            val topicList = topicTree.topicOrder.toMutableList()
            topicList.removeSubTopics()
            TopicsFilterDialog.create(
                childFragmentManager,
                topicList,
                object : TopicProvider {
                    override fun getSubTopics(topicGroupId: Int, searchText: String): List<TopicOrderData> {
                        return feedViewModel.searchTopicGroup(topicGroupId, searchText)
                    }
                },
                object : TopicSearchSource {
                    // Matching ignores case, so an empty search keeps every group that has at
                    // least one member and every topic with a negative groupId.
                    override fun searchTopics(searchText: String): List<TopicOrderData> {
                        val filteredList = mutableListOf<TopicOrderData>()
                        topicTree.topicOrder.forEach { topicData ->
                            if (topicData.isTopicGroup()) {
                                // A group is kept when one of its topics matches the search text
                                val shouldAdd = topicTree.topicOrder.any { it.groupId == topicData.id && it.label.contains(searchText, true) }
                                if (shouldAdd) {
                                    filteredList.add(topicData)
                                }
                            } else {
                                val matches = topicData.label.contains(searchText, true)
                                // A null groupId counts as 0, so such a topic is not kept.
                                // Example: "Energy" with groupId -1 and the search "erg" is added,
                                // while the same topic with groupId 7 is left out.
                                val noParent = (topicData.groupId ?: 0) < 0
                                if (matches && noParent) {
                                    filteredList.add(topicData)
                                }
                            }
                        }
                        return filteredList
                    }
                },
                onApplyTopicFilterListener = this,
                topicOrderState = topicTree,
                selectedTopics = feedViewModel.filterState.feedScreenTopicsFilter.selectedTopics
            )
        }
    }

    /**
     * Pushes the refresh layout below the header. The top margin is the header's measured height
     * plus the header's own top margin. If the header has not been measured yet, a fixed dimension
     * is used instead, chosen by isFeedList. Example: a measured height of 120 px with a top
     * margin of 16 px gives 136 px.
     */
    private fun updateFeedMargin(isFeedList: Boolean) {
        val params = requireView().findViewById<SwipeRefreshLayout>(R.id.rlRefresh).layoutParams as ViewGroup.MarginLayoutParams
        val headerHeight=
            if (requireView().findViewById<ConstraintLayout>(R.id.clGreetings).measuredHeight==0){
                (if (isFeedList) resources.getDimension(R.dimen.spacing_newsfeed_header) else  resources.getDimension(R.dimen.logout_button_height)).toInt()
            }

        else {
            requireView().findViewById<ConstraintLayout>(R.id.clGreetings).measuredHeight
        }
        val marginTop = requireView().findViewById<ConstraintLayout>(R.id.clGreetings).let {
            headerHeight + ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        }
        params.setMargins(0, marginTop, 0, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.rlRefresh).layoutParams = params
    }

    /**
     * Runs when feedsReady emits. It scrolls to the top only once per reload, then swaps the
     * skeleton and empty layouts for the list and the total count.
     */
    private fun showFeedContent() {
        if (scrollToTop) {
            requireView().findViewById<RecyclerView>(R.id.rvNewsFeed).smoothScrollToPosition(0)
            scrollToTop = false
        }
        requireView().findViewById<RecyclerView>(R.id.rvNewsFeed).makeVisible()
        requireView().findViewById<FrameLayout>(R.id.skeletonTotalItemLayout).makeGone()
        requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeGone()
        requireView().findViewById<LinearLayout>(R.id.skeletonLoaderLayout).makeGone()
        requireView().findViewById<AppCompatTextView>(R.id.total_items_count_textview).makeVisible()

    }

    /**
     * A pending refresh is first turned into a refresh request, and then any request is carried
     * out with refresh(false) and cleared. Because of this order, a pending refresh is performed
     * in the same call. A null value in either LiveData is skipped.
     */
    private fun restoreStates() {
        viewModel.pendingRefresh.value?.let { flag ->
            if (flag) {
                viewModel.refreshRequested.value = true
                viewModel.pendingRefresh.value = false
            }
        }

        viewModel.refreshRequested.value?.let { flag ->
            if (flag) {
                feedViewModel.refresh(false)
                viewModel.refreshRequested.value = false
                setMenuItemEnabled(true)
            }
        }
    }

    /**
     * s must hold an integer, otherwise toInt throws NumberFormatException. The number is shown
     * with locale grouping, for example "12345" as 12,345 in an English locale.
     */
    private fun showTotalCount(s: String) {
        requireView().findViewById<AppCompatTextView>(R.id.total_items_count_textview).text = ""
        requireView().findViewById<AppCompatTextView>(R.id.total_items_count_textview).text = NumberFormat.getIntegerInstance().format(s.toInt())
    }

    /**
     * Unlike the other handlers, this marks the topic filter as default after the reset. Both sort
     * selections are reset to a new SortSelection, and mainViewModel's filters are reset too.
     */
    private fun clearAllFilters() {
        resetFilters()
        feedViewModel.filterState.isTopicFilterDefault = (true)
        feedViewModel.applyFilters()
        updateFilterUi()
        reloadTopics()
        viewModel.feedSortSelection
            .value = SortSelection()
        feedViewModel.setSortSelection(SortSelection())
        mainViewModel.resetFilters()
    }

    private fun updateFeedSearch(searchText: String) {
        newsFeedAdapter.searchQuery = searchText
    }

    /**
     * The date button is restyled only when a date item is set. Clear-all is hidden only when
     * every filter is at its default: the date is today, the media type is default, no topics are
     * selected, and the four selection lists are empty. filter_button_all looks active when any of
     * those four lists has an entry.
     */
    private fun updateFilterUi() {
        with(feedViewModel.filterState) {
            feedScreenDateFilter.filter?.let {
                updateFilterButton(feedScreenDateFilter)
            }
            updateFilterButton(feedScreenMediaTypeFilter)
            updateFilterButton(feedScreenTopicsFilter)
            requireView().findViewById<Button>(R.id.filter_newsfeed_clear_all).makeVisible()

            val isReset = selectedMediaOutlets.isEmpty() && selectedContacts.isEmpty() && selectedLocations
                .isEmpty() && selectedSentiments.isEmpty()
            if (feedScreenDateFilter.filter == FilterItem.FILTER_ITEM_TODAY && feedScreenMediaTypeFilter
                    .isDefault() && feedScreenTopicsFilter.selectedTopics.isEmpty() && isReset
            ) {
                requireView().findViewById<Button>(R.id.filter_newsfeed_clear_all).makeGone()
            }
            requireView().findViewById<Button>(R.id.filter_button_all).setTextColor(getTextColor(!isReset))
            requireView().findViewById<Button>(R.id.filter_button_all).setCompoundDrawablesWithIntrinsicBounds(null, null, getChevronDrawable(!isReset), null)
            requireView().findViewById<Button>(R.id.filter_button_all).isSelected = !isReset
            requireView().findViewById<Button>(R.id.filter_button_all).isActivated = false
        }
    }

    /**
     * Starts a fresh load. It shows the skeleton, asks for a scroll to the top, and passes the
     * header height plus the header's top margin to setHeaderHeight. It empties the adapter and
     * sets isLoading so showLoading keeps the skeleton up. If topics are not loaded yet, no load
     * is started.
     */
    private fun reloadTopics() {
        requireView().findViewById<LinearLayout>(R.id.skeletonLoaderLayout).makeVisible()

        scrollToTop = true
        setHeaderHeight(requireView().findViewById<ConstraintLayout>(R.id.clGreetings).measuredHeight + ((requireView().findViewById<ConstraintLayout>(R.id.clGreetings).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))
        newsFeedAdapter.submitList(null)
        isLoading = true
        feedViewModel.topics.value?.let { topicList ->
            feedViewModel.loadFeeds(topicList)
        }
    }

    /**
     * Timer runs the task on its own background thread, so the body is posted to the main looper
     * before it touches the newsFeedAdapter. After 500 ms it flags the selected items as saved or unsaved.
     * It then resets reportListState to INITIAL, so setFeedItems won't schedule the same save
     * again for the next submitted list.
     */
    private fun postDelayedSave(it: ReportListState) {
        // Cancelling first means only the latest state is applied. Each call creates a new
        // non-daemon Timer thread, and cancel ends the old one.
        saveTimer?.cancel()
        saveTimer = Timer("delay", false)
        saveTimer?.schedule(object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    // The saved flag is set on copies of the selected items, which
                    // restoreSelectedFeeds then puts back into the adapter's selection. The state
                    // applied is the one captured when the save was scheduled.
                    val feeds = newsFeedAdapter.selectedItemsView.values.toMutableList()
                    feeds.forEach { feed ->
                        when (it) {
                            ReportListState.LIS_SAVED -> feed.isDatabaseSaved = true
                            ReportListState.LIS_UNSAVED -> feed.isDatabaseSaved = false
                            else -> {
                            }
                        }
                    }
                    newsFeedAdapter.restoreSelectedFeeds(feeds)
                    updateActionMode()
                    feedViewModel.reportListState.value = ReportListState.INITIAL
                }
            }
        },500L
        )
    }

    override fun getAnalytics(): AnalyticsTracker {
        return feedViewModel.analyticsTracker
    }

    /**
     * Clears the error, re-enables refresh and reloads with the current filter. It uses view? so
     * it does nothing to the views when none exist.
     */
    override fun showEmptyState() {
        feedViewModel.clearError()
        setRefreshEnabled(true)
        view?.findViewById<RecyclerView>(R.id.rvNewsFeed)?.makeVisible()
        feedViewModel.reloadFeeds(feedViewModel.filterState)
    }

    /**
     * Called when feedState becomes Loading. The skeleton and hidden count appear only during a
     * reload started by reloadTopics. The empty layout is hidden while the adapter holds no items.
     */
    override fun showLoading() {
        if (isLoading) {
            view?.findViewById<FrameLayout>(R.id.skeletonTotalItemLayout)?.makeVisible()
            view?.findViewById<LinearLayout>(R.id.skeletonLoaderLayout)?.makeVisible()
            requireView().findViewById<AppCompatTextView>(R.id.total_items_count_textview).makeGone()
        }
        if (newsFeedAdapter.itemCount == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeGone()
        }
    }

    /**
     * Shows the empty layout in place of the skeleton and records in the view model that the error
     * has been shown.
     */
    override fun showErrorState() {
        requireView().findViewById<FrameLayout>(R.id.skeletonTotalItemLayout).makeGone()
        requireView().findViewById<AppCompatTextView>(R.id.total_items_count_textview).makeVisible()
        requireView().findViewById<LinearLayout>(R.id.skeletonLoaderLayout).makeGone()
        requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeVisible()
        feedViewModel.setErrorShown(true)
    }

    /**
     * The message is not shown. It triggers a reload with the current filter and hides the
     * skeleton.
     */
    override fun showErrorMessage(errorMessage: String?) {
        feedViewModel.reloadFeeds(feedViewModel.filterState)
        requireView().findViewById<LinearLayout>(R.id.skeletonLoaderLayout).makeGone()
    }

    /**
     * Passes a copy of the selected items. The outcome comes back through reportListState, which
     * drives the delayed save.
     */
    override fun onSaveSelected() {
        feedViewModel.saveFeeds(newsFeedAdapter.selectedItemsView.values.toMutableList())
    }

    override fun onUnsaveSelected() {
    }

    override fun onOptionsSelected() {
    }

    /**
     * The export restriction comes from whether the first item of the current list, not of the
     * selection, is saved according to viewModel. It stays false when there is no current list.
     * 10001 is the request code passed to shareText. The sharedEvent observer also calls this
     * method.
     */
    override fun onExportSelected() {
        var exportRestriction = false
        newsFeedAdapter.currentList?.get(0)?.let {
            exportRestriction = viewModel.isSaved(it)
        }
        val body = feedViewModel.buildExportBody(newsFeedAdapter.selectedItemsView, exportRestriction)
        val subject = feedViewModel.buildExportSubject(newsFeedAdapter.selectedCount)
        FirebaseAnalyticsTracker.trackShare(getAnalytics())
        shareText(this, subject, body, 10001)
    }

    override fun onShareSearch() {
        feedViewModel.shareSearch(newsFeedAdapter.selectedItemsView.values.toMutableList())
    }

    /**
     * The selection is read before resetSelection clears it, so the report receives the selected
     * items.
     */
    override fun onReportSelected(newReport: NewReport) {
        topicFeedViewModel.createReportsFromNewsFeeds(newsFeedAdapter.selectedItemsView.values.toList(), listOf(newReport))
        newsFeedAdapter.resetSelection()
        (requireActivity() as MainActivity).onReportAdded()
    }

    /**
     * The callback runs later, when an option is chosen. It reads the selection at that time, then
     * clears it and opens report creation.
     */
    override fun onAddToReport() {
        super.onAddToReport()
        (requireActivity() as MainActivity).showReportOptions(this) {
            topicFeedViewModel.addFeedsToReport(
                newsFeedAdapter.selectedItemsView.values.toList())
            newsFeedAdapter.resetSelection()
            findNavController().navigate(FeedDirections.toFeedToCreateReport())
        }
    }

    override fun refreshIfVisible(isSelected: Boolean) {
        super.refreshIfVisible(isSelected)
        feedViewModel.setSelectAll(isSelected)
    }

    /**
     * Works on the single item at position: it selects it in the adapter and, if an option is
     * chosen, adds only that item. A position with no item does nothing.
     */
    override fun onFeedActionPerformed(position: Int) {
        super.onFeedActionPerformed(position)

        (newsFeedAdapter.currentList?.get(position))?.let { feed ->
            newsFeedAdapter.selectFeed(feed)
            (requireActivity() as MainActivity).showReportOptions(this) {
                topicFeedViewModel.addFeedsToReport(listOf(feed))
                newsFeedAdapter.resetSelection()
                findNavController().navigate(FeedDirections.toFeedToCreateReport())
            }
        }
    }

    /**
     * Needs both the topic order and the topic list to be loaded, otherwise nothing opens. Chosen
     * topics come back through onTopicsChanged, and the view model is told that the sheet opened.
     */
    override fun onAddToTopic() {
        super.onAddToTopic()
        val topicTree = feedViewModel.topicOrderState.value
        if (topicTree is TopicOrderState.Content2) {
            val topicLookup = object : TopicLookup {
                override fun getTopicsByIds(topicIds: List<Int>): List<Topic> {
                    return feedViewModel.getTopicsByIds(topicIds)
                }
            }
            feedViewModel.topics.value?.let { topicList ->
                AddToTopicDialogFragment.show(
                    childFragmentManager,
                    topicTree,
                    topicList,
                    this,
                    onGetTopicsListener = topicLookup
                )
                feedViewModel.onTopicSheetOpened()
            }
        }
    }

    override fun onApplySort() {
        // The sort the sheet stored (this screen's is the feed sort) goes into a new listing's requests.
        feedViewModel.setSortSelection(viewModel.getFeedSortSelection())
        // Starts a new load with the flag set to true, then reloads the topics.
        feedViewModel.topics.value?.let { feedViewModel.loadFeeds(it, true) }
        feedViewModel.loadTopics()
    }

    override fun setupListeners() {
        // Also called from onViewCreated; the observers are registered once.
        if (listenersAdded) return
        listenersAdded = true
        // Registered with the fragment lifecycle rather than the view's, which is why the
        // listenersAdded guard is needed.
        observeTopicList()

        feedViewModel.messageRes.observe(this) {
            mainActivity.showMessage(getString(it))
        }

        feedViewModel.feedsReady.observe(this) {
            showFeedContent()
        }
        feedViewModel.pageState.observe(this) { listState ->
            handleResultState(listState)
        }
        // feedState has two observers: this one passes each state to the adapter's network state,
        // and the one below shows the loading skeleton on ListState.Loading.
        feedViewModel.feedState.observe(this, newsFeedAdapter::setNetworkState)
        // Each loaded result restyles the filter buttons before the view model processes it. The
        // reportListState observer re-runs the same processing with the latest value.
        feedViewModel.loadedFeeds.observe(this) {
            updateFilterUi()
            feedViewModel.onFeedsLoaded(it)
        }
        feedViewModel.feeds.observe(this) {
            setFeedItems(it)
        }
        feedViewModel.actionModeEnabled.toNonNullLiveData().observeNonNull(this, ::observeActionMode)
        feedViewModel.feedState.observe(this) { state ->
            if (state is ListState.Loading) showLoading()
        }

        feedViewModel.allTopicsTotalItemCount.observe(this) { state ->
            showTotalCount(state)
        }

        // Every filterApplied emission goes through observeFilters, which also registers its own
        // observers on the first call.
        viewModel.filterApplied.observe(this) {
            observeFilters()
        }
        feedViewModel.saveState.observe(this) {
            handleSaveState(it)
        }
        feedViewModel.sharedEvent.observe(this) { onExportSelected() }
        viewModel.feedActionEvent.observe(this, ::handleAddToTopicState)
        feedViewModel.notificationText.observe(this) {
            requireView().findViewById<TextView>(R.id.feed_notification_text).text = it
        }

        feedViewModel.notificationIcon.observe(this) {
            // 0 means no icon, so the image is cleared. Any other value is used as a drawable
            // resource id.
            if (it == 0) {
                requireView().findViewById<ImageView>(R.id.feed_notification_icon).setImageDrawable(null)
            } else {
                requireView().findViewById<ImageView>(R.id.feed_notification_icon).setImageDrawable(requireContext().getDrawableCompat(it))
            }
        }
    }

    /**
     * Only clears the open-sheet look of the media type or date button. The filter itself is
     * applied in onItemDeselected.
     */
    override fun onItemSelected(filterOption: FilterOption) {
        when (filterOption) {
            FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE ->
                requireView().findViewById<Button>(R.id.feed_filter_media_type).isActivated = false
            FilterOption.FEED_SCREEN_FILTER_TIME_DATE ->
                requireView().findViewById<Button>(R.id.feed_filter_time).isActivated = false
            else -> {
            }
        }
    }

    /**
     * Marks the option as tapped, applies it to the screen filter, then closes the sheet and runs
     * the restyle and reload sequence.
     */
    override fun onItemDeselected(filterOption: FilterOption) {
        filterOption.tapped = true
        with(feedViewModel) {
            filterState.isTopicFilterDefault = (false)
            applyScreenFilter(filterOption)
            feedViewModel.applyFilters()
        }
        mainActivity.dismissFilterSheet()
        updateFilterUi()
        reloadTopics()
    }

    /**
     * The pageState observer disables the menu while a page loads and enables it for every other
     * state. During a load it hides the list only when feeds were already loaded. It then rebinds
     * the current rows and carries out any pending refresh.
     */
    override fun onResume() {
        super.onResume()

        fragmentType = FragmentType.TOPIC_FEEDS_FRAGMENT

        setupNewsFeedAdapterListener()
        feedViewModel.pageState
            .observe(this) {
                when (it) {
                    is ListState.Loading -> {
                        setMenuItemEnabled(false)
                        if(feedViewModel.hasLoadedFeeds() ) {
                            requireView().findViewById<RecyclerView>(R.id.rvNewsFeed).makeGone()
                        }
                    }
                    is ListState.End -> setMenuItemEnabled(true)
                    is ListState.Success -> setMenuItemEnabled(true)
                    else -> setMenuItemEnabled(true)
                }
            }
        refreshItems()
        restoreStates()
    }

    override fun getFeedLayoutId() = R.layout.fragment_feed

    /**
     * updateFeedMargin runs before measureHeader, so on first setup the header may still report 0
     * height and the fallback dimension sets the margin.
     */
    override fun setupViews() {
        setupNewsFeedAdapter(null)
        setHasOptionsMenu(true)
        setupRefresh()
        resetRefreshMargin()
        updateFeedMargin(true)
        setupClickListeners()
        setupSaveDelayConstraints()
        measureHeader()
    }

    /**
     * A swipe refresh calls refresh(true), while restoreStates calls refresh(false).
     */
    override fun onRefreshRequested() {
        feedViewModel.refresh(true)
    }

    /**
     * Skips the request while feedState is Loading, so one scroll does not ask for the same page
     * twice.
     */
    override fun loadMore() {
        if (feedViewModel.feedState.value !is ListState.Loading) {
            feedViewModel.loadNextPage()
        }
    }

    fun onFeedLoaded() {
        feedViewModel.markFeedLoaded()
    }

    override val enabled get() = readOnly

    /**
     * The filters are reset and the observers registered before loadTopics starts. Its topic order
     * then reaches observeTopicList, which starts the first feed load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetFilters()
        setupListeners()
        feedViewModel.loadTopics()
    }

    /**
     * The first three menu items are enabled only when at least one item is selected. The method
     * returns true only while an action mode reference is held.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        val anySelected = newsFeedAdapter.selectedCount > 0
        menu?.getItem(0)?.isEnabled = anySelected
        menu?.getItem(1)?.isEnabled = anySelected
        menu?.getItem(2)?.isEnabled = anySelected
        return actionMode != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set again here, as in onResume, so the base class knows this fragment's type once the
        // view exists.
        fragmentType = FragmentType.TOPIC_FEEDS_FRAGMENT

        measureHeader()

        observeFeedState()

        observeTopicsEvents()

        showEmptyMessage()

        filterViewModel.isFilterPending()
        // applyFilterOutlets clears the pending flag, so a pending selection is applied on one
        // view creation only.
        if (filterViewModel.isFilterPending()) {
            applyFilterOutlets()
        }

        feedViewModel.loadGreeting()

        feedViewModel.greetingTitle.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.toolbar_title_main).text = it
        }
        feedViewModel.greetingSubtitle.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.toolbar_subtitle_main).text = it
        }
        // DATE is treated as the default sort and gets the plain style, while any other sort gets
        // the selected style.
        viewModel.feedSortSelection.observe(viewLifecycleOwner) {
            if (it.sortOption == SortOption.DATE){
                requireView().findViewById<Button>(R.id.feed_filter_sort).isSelected = false
                requireView().findViewById<Button>(R.id.feed_filter_sort).setTextColor(requireContext().getColor(R.color.intercom_black))
                requireView().findViewById<Button>(R.id.feed_filter_sort).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down_grey_active_18, 0)
            }else{
                requireView().findViewById<Button>(R.id.feed_filter_sort).isSelected = true
                requireView().findViewById<Button>(R.id.feed_filter_sort).setTextColor(requireContext().getColor(R.color.white))
                requireView().findViewById<Button>(R.id.feed_filter_sort).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down_grey_active_18_selected, 0)
            }
        }
        // The event is read once. Only a whole-screen filter (filterAll) replaces all seven parts
        // of the feed filter and reloads. Unlike the other apply paths, isTopicFilterDefault is
        // left as it is.
        viewModel.feedFilterReselected.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let {
                if (it.filterAll) {
                    feedViewModel.filterState.selectedMediaOutlets = it.selectedMediaOutlets
                    feedViewModel.filterState.selectedContacts = it.selectedContacts
                    feedViewModel.filterState.selectedLocations = it.selectedLocations
                    feedViewModel.filterState.selectedSentiments = it.selectedSentiments
                    feedViewModel.filterState.feedScreenDateFilter = it.feedScreenDateFilter
                    feedViewModel.filterState.feedScreenMediaTypeFilter = it.feedScreenMediaTypeFilter
                    feedViewModel.filterState.feedScreenTopicsFilter = it.feedScreenTopicsFilter
                    feedViewModel.applyFilters()
                    updateFilterUi()
                    reloadTopics()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.btn_alert_filters).setOnClickListener {
            findNavController().navigate(FeedDirections.toFeedToSettings())
        }

    }

    /**
     * Marks topics as changed, then passes the chosen and removed topics with a copy of the
     * selected items to viewModel.
     */
    override fun onTopicsChanged(selected: List<Topic>, unselected: List<Topic>) {
        feedViewModel.setTopicsChanged(true)
        viewModel.addFeedsToTopics(
            selected,
            unselected,
            newsFeedAdapter.selectedItemsView.values.toMutableList()
        )

    }

    override fun onDestroyView() {
        // Cancels a scheduled save that has not yet run and ends the timer thread before the view
        // goes away.
        saveTimer?.cancel()
        saveTimer = null
        super.onDestroyView()
    }

}
