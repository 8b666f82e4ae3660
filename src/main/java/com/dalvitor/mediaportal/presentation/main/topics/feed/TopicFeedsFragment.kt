/*
 * Shows the news feed for the topic held in the shared TopicViewModel. It loads that topic's
 * feeds, summary and detail, then shows paged results with a header, a total count and a filter
 * bar. Filter chips, filter sheets and the separate filter screens write into
 * topicViewModel.feedFilter; each change runs updateFeedFilters to restyle the chips and
 * showLoadingSkeleton to clear the list and reload. Selection mode in the view model starts or
 * finishes an ActionMode whose save, unsave, share, report and topic actions work on the adapter's
 * selected items. Observers registered with the fragment as owner are guarded by flags so they are
 * added once, and a Timer posts delayed work back to the main looper.
 */
package com.dalvitor.mediaportal.presentation.main.topics.feed

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.AddToTopicDialogFragment
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.SelectionListener
import com.dalvitor.mediaportal.presentation.main.filter.TopicFilterListener
import com.dalvitor.mediaportal.presentation.main.search.sort.SortFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import app.reports.AddToReportAdapter
import app.analytics.FirebaseAnalyticsTracker
import app.analytics.AnalyticsTracker
import app.feed3.ListState
import app.feed3.SwipeState
import app.report3.BaseNewsFeedFragment
import app.report3.ReportSharingViewModel.ReportListState
import app.feed.ReportResult
import app.newsfeed.adapter.ReportsViewModel
import app.topic2.TopicState
import topicfeed.TopicFeedsFragmentDirections
import app.topics.ui.TopicActionMenuSheet
import app.topics.TopicLookup
import app.topics.TopicOrderState
import app.topics.TopicViewModel
import app.location.filter.LocationFilterViewModel
import outlets.ContactsDataSourceFactory
import presentation.filter.ContactsFilterViewModel
import sentiment.filter.SentimentFilterViewModel
import app.util.showLoadingDialog
import app.util.getDrawableCompat
import app.util.makeGone
import app.util.makeVisible
import app.util.observeNonNull
import app.util.setLightStatusBar
import app.util.shareText
import app.util.toNonNullLiveData
import kotlinx.android.synthetic.main.activity_main.toolbar
import kotlinx.android.synthetic.main.fragment_base_feed.*
import kotlinx.android.synthetic.main.fragment_topic_feeds.*
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask

/**
 * Topic Feeds main News Feed screen.
 */
class TopicFeedsFragment : BaseNewsFeedFragment(),
    SelectionListener,
    TopicFilterListener,
    SortFragment.OnApplySortListener,
    AddToReportAdapter.OnAddToReportListener {

    /**
     * The synthetic view references used throughout, such as topicHeaderLayout,
     * skeletonLoaderLayout and the filter chips, resolve against this layout and
     * fragment_base_feed.
     */
    override fun getFeedLayoutId(): Int = R.layout.fragment_topic_feeds
    private val filterVisible: Boolean = true

    /**
     * First assigned in showTopicsMenu; isTopicsMenuShown guards the only earlier read, so the
     * lateinit is never read before assignment.
     */
    private lateinit var topicsMenuOptionBottomSheet: TopicActionMenuSheet
    /**
     * Nothing here sets this back to false, so after the first sheet every later showTopicsMenu
     * dismisses the previous sheet before building a new one.
     */
    private var isTopicsMenuShown = false
    /**
     * Built in onViewCreated with a delete or remove message that depends on the topic's
     * administrator flag; while null, the safe calls in handleTopicState do nothing.
     */
    private var loadingDialog: DialogFragment? = null
    /**
     * Set when a reload starts; showLoading shows the skeleton only while it is true, and the
     * commit callback in the paged-list handleTopicState clears it.
     */
    private var showSkeletonLayout = false
    /**
     * Keeps repeated TopicState.Loading values from showing the same DialogFragment twice; reset
     * on Success or Error.
     */
    private var isLoadingDialogShown = false
    /**
     * Guards the reportListState and itemTitle observers added in onFilterStateChanged, which runs
     * on every filterApplied emission.
     */
    private var filterObserversAdded = false
    /**
     * Guards the topicDetail and pagedListState observers added in onResume, which runs on every
     * return to the screen.
     */
    private var resumeObserversAdded = false
    /**
     * Guards setupListeners, whose observers use the fragment itself as lifecycle owner.
     */
    private var listenersAdded = false
    /**
     * Non-daemon timer thread; its tasks run off the main thread, so each one posts its UI work to
     * the main looper. Cancelled in onDestroy.
     */
    private val timer = Timer("delay", false)
    /**
     * The cast runs lazily on first use, inside the delayed task from onResume, and throws
     * ClassCastException if the host is not an AppCompatActivity.
     */
    private val appCompatActivity by lazy { activity as AppCompatActivity }
    /**
     * Starts true so the first content shown begins at position 0; showLoadingSkeleton sets it
     * again so each reload scrolls to the top once.
     */
    private var scrollToTopPending = true

    // Leaves the screen only when no feed selection is in progress
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        // While selection mode is on, the press is consumed and nothing happens. Otherwise the
        // callback disables itself before calling onBackPressed again, so the dispatcher hands the
        // press on instead of coming back here.
        override fun handleOnBackPressed() {
            if (topicViewModel.isSelectionMode.value != true) {
                topicViewModel.updateSelectedItems()
                this.isEnabled = false
                requireActivity().onBackPressed()
            }
        }
    }


    /**
     * ViewModels
     */
    private val topicViewModel by activityViewModels<TopicViewModel> { viewModelFactory }

    /**
     * All view models are activity scoped, so their state outlives this fragment and is shared
     * with other fragments of the same activity.
     */
    private val contactsFilterViewModel by activityViewModels<ContactsFilterViewModel> { viewModelFactory }

    private val locationFilterViewModel by activityViewModels<LocationFilterViewModel> { viewModelFactory }

    private val contactsDataSourceViewModel by activityViewModels<ContactsDataSourceFactory> { viewModelFactory }

    private val sentimentFilterViewModel by activityViewModels<SentimentFilterViewModel> { viewModelFactory }

    private val filterViewModel by activityViewModels<filter.FilterViewModel> { viewModelFactory }

    private val reportsViewModel by activityViewModels<ReportsViewModel> { viewModelFactory }

    /**
     * totalCount must be a plain integer string, or toInt throws NumberFormatException; the number
     * is grouped for the default locale, for example "12345" becomes "12,345" in an English
     * locale.
     */
    private fun setTotalItemsText(totalCount: String) {
        total_items_count_textview.text = NumberFormat.getIntegerInstance().format(totalCount.toInt())
    }

    /**
     * Returns without showing anything when no topic is selected.
     */
    private fun showTopicsMenu() {
        val topic = topicViewModel.selectedTopic.value ?: return
        // Starts loading the detail now, so that editTopic and openTopicNotifications, which need
        // a topicDetail matching this topic, can navigate directly when the user picks them.
        topicViewModel.loadTopicDetail(topic.topicId)
        activity?.let { activity ->
            if (isTopicsMenuShown) {
                topicsMenuOptionBottomSheet.dismiss()
            }
            // The second argument is true only when the paged list state is ListState.End.
            topicsMenuOptionBottomSheet = TopicActionMenuSheet(
                topic,
                topicViewModel.pagedListState.value == ListState.End
            )
            // The primary action refreshes with ignoreLoading true, which refreshIfVisible also
            // passes to setSelectAll.
            topicsMenuOptionBottomSheet.onPrimaryAction { refreshIfVisible(true) }
            topicsMenuOptionBottomSheet.onLeaveAction {
                // Non-administrators get the remove variant of the dialog; administrators get the
                // permanent delete variant that requires typed confirmation.
                showDeleteTopicDialog(!topic.isAdministrator, topic)
            }
            topicsMenuOptionBottomSheet.onEditAction { editTopic(topic) }
            topicsMenuOptionBottomSheet.onSecondaryAction { openTopicNotifications(topic) }
            topicsMenuOptionBottomSheet.show(activity.supportFragmentManager, "TopicsMenuOptionBottomSheet")
            isTopicsMenuShown = true
        }
    }

    private fun updateItemTitle(title: String) {
        // The header is adapter position 0, so only that row is rebound with the new title.
        newsFeedAdapter.headerTitle = title
        newsFeedAdapter.notifyItemChanged(0)
    }

    /**
     * Starts a full reload: the skeleton is shown and the list is emptied before loadFeeds runs,
     * so the old results are never mixed with the new ones.
     */
    private fun showLoadingSkeleton() {
        skeletonLoaderLayout.makeVisible()
        scrollToTopPending = true
        // Uses the header height measured earlier, so the empty list keeps the same top offset as
        // a filled one.
        setHeaderHeight(topicHeaderLayout.measuredHeight)
        newsFeedAdapter.submitList(null)
        showSkeletonLayout = true
        topicViewModel.selectedTopic.value?.let {
            topicViewModel.loadFeeds(it)
        }
    }

    /**
     * Copies the selected topic's media types into the media type filter option, resets that
     * option, and installs it as the feed filter's media type filter; with no selected topic
     * nothing changes.
     */
    private fun updateMediaTypeFilter() {
        topicViewModel.selectedTopic.value?.let { topic ->
            val mediaTypeFilter = FilterOption.FEED_FILTER_MEDIA_TYPE
            mediaTypeFilter.feedMediaTypeFilter = topic.mediaTypeList.toCollection(ArrayList())
            mediaTypeFilter.reset()
            topicViewModel.feedFilter.feedsMediaTypeFilter = mediaTypeFilter
        }
    }

    /**
     * Runs 500 ms later on the main thread. It sets isDatabaseSaved on every selected feed to
     * match the state, restores those feeds in the adapter, refreshes the action mode and sets the
     * state back to INITIAL. That reset stops the next list submission from scheduling this again.
     */
    private fun scheduleSaveState(state: ReportListState) {
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the timer thread, so all adapter and view work is
                // posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    val feeds = newsFeedAdapter.selectedItemsView.values.toMutableList()
                    for (feed in feeds) {
                        when (state) {
                            ReportListState.LIS_SAVED -> feed.isDatabaseSaved = true
                            ReportListState.LIS_UNSAVED -> feed.isDatabaseSaved = false
                            else -> {}
                        }
                    }
                    newsFeedAdapter.restoreSelectedFeeds(feeds)
                    updateActionMode()
                    topicViewModel.reportListState.value = ReportListState.INITIAL
                }
            }
        }, 500)
    }

    /**
     * Runs from both setupViews and onViewCreated; setting a click listener again replaces the
     * earlier one, so handlers never stack.
     */
    private fun setupButtons() {
        feed_sort_option.setOnClickListener { onSelectClick(it) }
        feed_media_type_filter.setOnClickListener { onMediaTypeClick(it) }
        feed_date_filter.setOnClickListener { onDateClick(it) }
        filter_newsfeed_clear_all.setOnClickListener { onClearClick(it) }
        feed_filter_settings.setOnClickListener { onAddTopicClick(it) }
        feed_more_filters.setOnClickListener { onBriefsClick(it) }
        feed_topic_menu.setOnClickListener { showTopicsMenu() }
    }

    private fun onSelectClick(view: View) {
        // The sort sheet reports back through onApplySort, which this fragment implements.
        mainActivity.showSortSheet(false, sortListener = this)
    }

    private fun onMediaTypeClick(view: View) {
        // The activated state marks the chip while its sheet is open; onItemSelected or
        // updateTopicFilterMediaType clears it again.
        feed_media_type_filter.isActivated = true
        mainActivity.showFilterSheet(this, topicViewModel.feedFilter.feedsMediaTypeFilter, true)
    }

    private fun onDateClick(view: View) {
        feed_date_filter.isActivated = true
        mainActivity.showFilterSheet(this, topicViewModel.feedFilter.feedsDateFilter, true)
    }

    private fun onClearClick(view: View) {
        clearAllFilters()
    }

    /**
     * Hands the current feed filter, with filterAll cleared, to both the feed view model and the
     * filter view model, tags the source screen, then opens the filters destination with argument
     * true.
     */
    private fun onAddTopicClick(view: View) {
        filterViewModel.setSourceScreen("TOPIC_FEED_SCREEN")
        topicViewModel.feedFilter.filterAll = false
        viewModel.setFeedFilter(topicViewModel.feedFilter)
        topicViewModel.feedFilter
        filterViewModel.setFeedFilter(topicViewModel.feedFilter)
        findNavController().navigate(TopicFeedsFragmentDirections.actionNavFilters(true))
    }

    private fun onBriefsClick(view: View) {
        // Copies the current filter into the contacts filter view model first, so the more-filters
        // screen starts from this screen's selections; applyFilterChanges reads them back when
        // that screen leaves them pending.
        syncFilterToFilterScreen()
        findNavController().navigate(TopicFeedsFragmentDirections.actionNavMoreFilters("TOPIC_FEED_SCREEN"))
    }

    private fun setupTransition() {
        // Slides the filter bar from the top for 6000 ms; beginDelayedTransition animates only the
        // next layout change under topicFeedsRootLayout, and only filterBarLayout is targeted.
        val transition: Transition = Slide(Gravity.TOP)
        transition.duration = 6000L
        transition.addTarget(filterBarLayout)
        TransitionManager.beginDelayedTransition(topicFeedsRootLayout, transition)
    }

    /**
     * Runs from onCreate: marks the skeleton as wanted, rebuilds the media type filter from the
     * topic, then loads feeds with true as the second argument along with the topic summary.
     */
    private fun loadTopicState() {
        showSkeletonLayout = true
        updateMediaTypeFilter()
        topicViewModel.selectedTopic.value?.let {
            topicViewModel.loadFeeds(it, true)
            topicViewModel.loadTopicSummary(it.topicId)
        }
    }

    // Navigates only once the detail of this topic is loaded, otherwise loads it first
    private fun editTopic(topic: Topic) {
        // topicDetail is filled asynchronously. When it is null or belongs to another topic, this
        // only starts the load, and nothing on that path navigates.
        if (topicViewModel.topicDetail.value?.topicId == topic.topicId) {
            topicViewModel.prepareTopicEdit()
            findNavController().navigate(R.id.action_nav_topic_editing)
        } else {
            topicViewModel.loadTopicDetail(topic.topicId)
        }
    }

    private fun openTopicNotifications(topic: Topic) {
        // Same rule as editTopic: navigation happens only when the loaded detail matches this
        // topic; otherwise the detail load is started instead.
        if (topicViewModel.topicDetail.value?.topicId == topic.topicId) {
            topicViewModel.prepareNotificationSettings()
            findNavController().navigate(R.id.action_nav_topic_notification_settings)
        } else {
            topicViewModel.loadTopicDetail(topic.topicId)
        }
    }

    /**
     * Entering selection disables swipe gestures through the event bus, switches the adapter to
     * selection mode and turns off the light status bar. Leaving selection reverses all three and
     * finishes the mode.
     */
    private fun observeActionMode(isPendingSelection: Boolean) {
        eventBus.postEvent(SwipeState.SwipeEnableState(!isPendingSelection))
        newsFeedAdapter.setSelectionMode(isPendingSelection)
        rvNewsFeed.invalidate()
        requireActivity().setLightStatusBar(!isPendingSelection)
        if (isPendingSelection) {
            if (actionMode == null) {
                // Starts a mode only when none is running, with this fragment as the ActionMode
                // callback.
                actionMode = requireActivity().startActionMode(this)
            }
        } else {
            actionMode?.finish()
            // Clearing the field makes onPrepareActionMode return false from now on.
            actionMode = null
        }
    }

    /**
     * Handles the outcome of deleting or leaving a topic, which arrives through deleteTopicState
     * from setupListeners.
     */
    private fun handleTopicState(state: TopicState) {
        when (state) {
            is TopicState.Loading -> {
                // The flag is set even when loadingDialog is still null, so a later Loading value
                // does not try again until Success or Error resets it.
                if (!isLoadingDialogShown) {
                    loadingDialog?.show(requireActivity().supportFragmentManager, "LoadingDialog")
                    isLoadingDialogShown = true
                }
            }
            is TopicState.Success -> {
                loadingDialog?.dismiss()
                isLoadingDialogShown = false
                // Administrators see the deleted message and others the left-topic message,
                // matching the dialog variant that showDeleteTopicDialog chose.
                val message = when (state.topic.isAdministrator) {
                    true -> getString(R.string.specific_topic_deleted, state.topic.topicName)
                    false -> getString(R.string.leave_topic_toast_message, state.topic.topicName)
                }
                mainActivity.showSnackbar(message, true)
                mainActivity.onBackPressed()
                // Setting Idle replaces the stored Success, so a later delivery to an observer is
                // Idle and does not repeat the snackbar and back navigation.
                topicViewModel.deleteTopicState.value = TopicState.Idle
            }
            is TopicState.Error -> {
                loadingDialog?.dismiss()
                isLoadingDialogShown = false
                showError(state.exception)
            }
            else -> {}
        }
    }

    /**
     * Runs from the toolbar navigation button set in onCreate. When the last fragment in the
     * parent manager is a TopicEditFragment, matched by simple class name, its pending topic
     * changes are dropped before going back.
     */
    private fun onNavigateUp(view: View) {
        val fragments = parentFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val fragment = fragments.last()
            if (fragment != null && fragment.javaClass.simpleName == "TopicEditFragment") {
                topicViewModel.pendingTopicChanges.clear()
            }
        }
        activity?.onBackPressed()
    }

    /**
     * Observer of filterApplied. The filter fields are copied into the topic filter and the feed
     * reloaded only when filterAll is set; otherwise this only makes sure the one-time observers
     * exist.
     */
    private fun onFilterStateChanged() {
        val filterState = viewModel.filterState
        if (filterState.filterAll) {
            topicViewModel.feedFilter.filterAll = filterState.filterAll
            topicViewModel.feedFilter.feedsMediaTypeFilter = filterState.feedsMediaTypeFilter
            topicViewModel.feedFilter.feedsDateFilter = filterState.feedsDateFilter
            updateFeedFilters()
            topicViewModel.feedFilter.isTopicFilterDefault = false
            showLoadingSkeleton()
        }
        if (!filterObserversAdded) {
            filterObserversAdded = true
            // These observers use the fragment, not its view, as owner, so they survive view
            // recreation; that is why filterObserversAdded guards them.
            topicViewModel.reportListState.observe(this) { applySaveState(it) }
            topicViewModel.itemTitle.observe(this) { updateItemTitle(it) }
        }
    }

    /**
     * After the shared save handling, both saved states resubmit the current paged feeds so the
     * rows rebind, and record the saved flag in the feed view model; INITIAL and other states
     * change nothing here.
     */
    private fun applySaveState(state: ReportListState) {
        handleListSaveState(state)
        when (state) {
            ReportListState.LIS_SAVED -> {
                topicViewModel.pagedFeeds.value?.let { topicViewModel.submitFeeds(it) }
                viewModel.setFeedsSaved(true)
            }
            ReportListState.LIS_UNSAVED -> {
                viewModel.setFeedsSaved(false)
                topicViewModel.pagedFeeds.value?.let { topicViewModel.submitFeeds(it) }
            }
            else -> {}
        }
    }

    /**
     * The menu item is enabled only on ListState.Success; End, Error and all other states disable
     * it. An empty Success result also hides the list.
     */
    private fun handlePagingState(state: ListState) {
        when (state) {
            is ListState.Success -> {
                setMenuItemEnabled(true)
                if (topicViewModel.isEmptyResult()) {
                    rvNewsFeed.makeGone()
                }
            }
            is ListState.End -> setMenuItemEnabled(false)
            is ListState.Error -> setMenuItemEnabled(false)
            else -> setMenuItemEnabled(false)
        }
    }

    /**
     * Parses the detail's comma-separated media type ids, for example "1,3" gives
     * MediaType.ofValue(1) and ofValue(3). Items for which FilterItem.ofMediaType returns null are
     * skipped, and a piece that is not an integer, including one with spaces, throws
     * NumberFormatException. An empty id string leaves the filters untouched.
     */
    private fun handleSentimentsFilter(topic: TopicDetail) {
        val mediaTypes = ArrayList<FilterItem>()
        val mediaTypeIdList = topic.mediaTypeIdList
        if (mediaTypeIdList.isNotEmpty()) {
            for (mediaTypeId in mediaTypeIdList.split(",")) {
                FilterItem.ofMediaType(MediaType.ofValue(mediaTypeId.toInt()))?.let {
                    mediaTypes.add(it)
                }
            }
            // Replaces the selected topic's media type list, so the following
            // updateMediaTypeFilter rebuilds the filter option from the parsed types.
            topicViewModel.selectedTopic.value?.mediaTypeList = mediaTypes
            updateMediaTypeFilter()
            updateFeedFilters()
        }
    }

    /**
     * Handles each new paged list from topicViewModel.feeds. The commit callback clears the
     * skeleton flag only after the adapter has applied the list, and the header is shown only for
     * a non-empty list.
     */
    private fun handleTopicState(pagedList: PagedList<NewsFeed>) {
        newsFeedAdapter.submitList(pagedList) {
            if (showSkeletonLayout) {
                showSkeletonLayout = false
            }
        }
        if (pagedList.size > 0) {
            newsFeedAdapter.showHeader()
        }
        val saveState = topicViewModel.reportListState.value
        // A save or unsave that finished while the list was reloading is re-applied to the
        // selection 500 ms later through scheduleSaveState.
        if (saveState != null && saveState != ReportListState.INITIAL) {
            scheduleSaveState(saveState)
        }
        updateSwipeRefreshMargin(true)
    }

    /**
     * Runs in onCreate before any observer exists, so the first load uses a reset date filter.
     */
    private fun resetDateFilter() {
        topicViewModel.feedFilter.feedsDateFilter.reset()
        viewModel.setFeedFilter(topicViewModel.feedFilter)
    }

    /**
     * Resets the topic filter to defaults: media types from the topic, a date range from a fresh
     * CustomDateRange, and empty sentiment, location, outlet and contact selections. The result is
     * then pushed to the feed view model. Runs from clearAllFilters and onDestroy.
     */
    private fun clearSearch() {
        val dateRange = FilterItem.CustomDateRange()
        updateMediaTypeFilter()
        topicViewModel.feedFilter.feedsDateFilter.reset()
        topicViewModel.feedFilter.feedsDateFilter.setDateRange(endDate = dateRange.endDate, startDate = dateRange.startDate)
        topicViewModel.feedFilter.selectedSentiments = ArrayList()
        topicViewModel.feedFilter.selectedLocations = ArrayList()
        topicViewModel.feedFilter.selectedMediaOutlets = ArrayList()
        topicViewModel.feedFilter.selectedContacts = ArrayList()
        viewModel.setFeedFilter(topicViewModel.feedFilter)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshFeedList() {
        // An empty adapter is left alone, so a hidden list stays hidden.
        if (newsFeedAdapter.itemCount > 0) {
            rvNewsFeed.makeVisible()
            newsFeedAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Copies each selection the contacts filter state holds into the topic filter; a null
     * selection leaves the current value in place. Clearing the pending flag makes this run once
     * per pending change.
     */
    private fun applyFilterChanges() {
        contactsFilterViewModel.filterState.value?.selectedMediaOutlets?.let {
            topicViewModel.feedFilter.selectedMediaOutlets = it
        }
        contactsFilterViewModel.filterState.value?.selectedContacts?.let {
            topicViewModel.feedFilter.selectedContacts = it
        }
        contactsFilterViewModel.filterState.value?.selectedLocations?.let {
            topicViewModel.feedFilter.selectedLocations = it
        }
        contactsFilterViewModel.filterState.value?.selectedSentiments?.let {
            topicViewModel.feedFilter.selectedSentiments = it
        }
        topicViewModel.feedFilter.isTopicFilterDefault = false
        contactsFilterViewModel.setFilterPending(false)
        updateFeedFilters()
        showLoadingSkeleton()
    }

    private fun setupRecyclerViewEmpty() {
        emptyTextView.text = getString(R.string.empty_topic_feeds)
    }

    /**
     * Restyles one filter chip from its option; only the media type and date options are handled.
     */
    private fun updateTopicFilterMediaType(filterOption: FilterOption) {
        when (filterOption) {
            FilterOption.FEED_FILTER_MEDIA_TYPE -> {
                val selectedCount = filterOption.getMediaItemSelectedCount(true)
                val itemsSize = filterOption.getSelectedMediaItemIds(true).split(",").size
                val totalCount = filterOption.getFeedMediaItemCount()
                // Falls to "all media types" when all items are selected and the id list has every
                // item, when nothing is selected and the id list has every item, or when the
                // option is default. Note that an empty id string still splits into one piece.
                if (!(selectedCount == totalCount && totalCount == itemsSize) &&
                    (selectedCount != 0 || itemsSize != totalCount) &&
                    !filterOption.isDefault()
                ) {
                    // Example: 3 of 5 types selected gives the count label with "3"; all 5 of 5
                    // selected, when the id list is shorter, hits the next branch and also shows a
                    // count. If no branch matches, the text stays as it was.
                    if (selectedCount in 2 until totalCount) {
                        val count = NumberFormat.getIntegerInstance().format(selectedCount)
                        feed_media_type_filter.text = context?.getString(R.string.media_type_count, count)
                    } else if (selectedCount >= 2 && selectedCount == totalCount) {
                        val count = NumberFormat.getIntegerInstance().format(selectedCount)
                        feed_media_type_filter.text = context?.getString(R.string.media_type_count, count)
                    } else if (selectedCount == 0 && totalCount > 1 && totalCount != itemsSize) {
                        val count = NumberFormat.getIntegerInstance().format(totalCount)
                        feed_media_type_filter.text = context?.getString(R.string.media_type_count, count)
                    } else if (selectedCount == 1 || totalCount == 1) {
                        feed_media_type_filter.text = filterOption.getSelectedMediaTypeFilterItem(true)?.let {
                            context?.getString(it.displayName)
                        }
                    }
                } else {
                    feed_media_type_filter.text = context?.getString(R.string.all_media_types)
                }
                feed_media_type_filter.setTextColor(getTextColor(!filterOption.isDefault()))
                feed_media_type_filter.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, getChevronDrawable(!filterOption.isDefault()), null
                )
                feed_media_type_filter.isSelected = !filterOption.isDefault()
                // Clears the open-sheet mark set in onMediaTypeClick.
                feed_media_type_filter.isActivated = false
                // With exactly one type that is also selected there is nothing to choose, so the
                // chip is disabled; this method never enables it again.
                if (selectedCount == 1 && totalCount == 1) {
                    feed_media_type_filter.isEnabled = false
                }
            }
            FilterOption.FEED_FILTER_TIME_DATE -> {
                // The label is the selected date item's display name, or null when the option has
                // no filter.
                feed_date_filter.text = filterOption.filter?.let {
                    context?.getString(it.displayName)
                }
                feed_date_filter.setTextColor(getTextColor(!filterOption.isDefault()))
                feed_date_filter.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, getChevronDrawable(!filterOption.isDefault()), null
                )
                feed_date_filter.isSelected = !filterOption.isDefault()
                feed_date_filter.isActivated = false
            }
            else -> {}
        }
    }

    private fun measureHeader() {
        // measure(0, 0) passes an UNSPECIFIED spec for both sides, so measuredHeight is the
        // header's natural height, which becomes the list header space.
        topicHeaderLayout.measure(0, 0)
        setHeaderHeight(topicHeaderLayout.measuredHeight)
        filter_newsfeed_clear_all.measure(0, 0)
        // Gives the settings button the same height as the clear-all button.
        feed_filter_settings.layoutParams.height = filter_newsfeed_clear_all.measuredHeight
        feed_filter_settings.requestLayout()
    }

    private fun syncFilterToFilterScreen() {
        contactsFilterViewModel.setFeedFilter(topicViewModel.feedFilter)
    }

    private fun observeReportResult() {
        // Each event is consumed once through contentIfNotHandled, so a re-delivered result after
        // view recreation is ignored.
        reportsViewModel.reportResult.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { result ->
                when (result) {
                    is ReportResult.ReportSuccess -> {
                        reportsViewModel.loadReports()
                        // noOfItems picks the plural form and fills both the count and the report
                        // name, for example 3 picks the form for three.
                        val quantityString = resources.getQuantityString(
                            R.plurals.adding_miv_1_topic,
                            result.noOfItems,
                            result.noOfItems,
                            result.reportName
                        )
                        mainActivity.showSnackbar(quantityString, true)
                        // On success, the action mode is finished and the selection cleared, so
                        // the added items are no longer selected.
                        actionMode?.finish()
                        newsFeedAdapter.resetSelection()
                    }
                    is ReportResult.ReportFailure -> errorComponent.showError(result.exception)
                    is ReportResult.ReportIdle -> {}
                }
            }
        }
    }

    /**
     * The top margin of the refresh layout equals the measured header height. When the header has
     * not been measured yet (0), it falls back to the newsfeed header spacing if isTopicHeader is
     * true, else to the logout button height.
     */
    private fun updateSwipeRefreshMargin(isTopicHeader: Boolean) {
        val params = rlRefresh.layoutParams as ViewGroup.MarginLayoutParams
        val measuredHeight = topicHeaderLayout.measuredHeight
        params.setMargins(
            0,
            if (measuredHeight == 0) {
                (if (isTopicHeader) resources.getDimension(R.dimen.spacing_newsfeed_header)
                else resources.getDimension(R.dimen.logout_button_height)).toInt()
            } else {
                measuredHeight
            },
            0,
            0
        )
        rlRefresh.layoutParams = params
    }

    /**
     * A pending update is turned into a request, then the request is consumed by loading the feed
     * and showing the refresh spinner, so both flags end false after one call.
     */
    private fun checkPendingFeedUpdate() {
        if (viewModel.pendingFeedUpdate.value == true) {
            viewModel.feedUpdateRequested.value = true
            viewModel.pendingFeedUpdate.value = false
        }
        if (viewModel.feedUpdateRequested.value == true) {
            topicViewModel.loadFeed(false)
            viewModel.feedUpdateRequested.value = false
            rlRefresh.isRefreshing = true
        }
    }

    // Deleting a topic must be confirmed by typing the delete word; removing needs no input
    private fun showDeleteTopicDialog(isRemove: Boolean, topic: Topic) {
        // The delete and remove variants share one layout; setDeleteMode is true only for the
        // delete variant.
        val builder = AlertDialog.Builder(requireContext())
        val view = layoutInflater.inflate(R.layout.dialog_delete_topic, null)
        val inputEditText: EditText = view.findViewById<TextInputEditText>(R.id.deleteTextInputEditText)
        val inputLayout = view.findViewById<TextInputLayout>(R.id.deleteTextInputLayout)
        inputEditText.hint = getString(R.string.type_delete)
        val buttonDelete = view.findViewById<TextView>(R.id.buttonDelete)
        val buttonCancel = view.findViewById<TextView>(R.id.buttonCancel)
        topicViewModel.setDeleteMode(!isRemove)
        if (isRemove) {
            buttonDelete.text = getString(R.string.remove)
            inputLayout.makeGone()
            builder.setTitle(getString(R.string.remove_topics))
            builder.setMessage(getString(R.string.remove_topics_message))
        } else {
            builder.setTitle(getString(R.string.delete_permanently))
            builder.setMessage(getString(R.string.delete_topic_message))
            // The delete button starts disabled until the typed word matches; below API 23 its
            // text color stays as inflated.
            buttonDelete.isEnabled = false
            if (Build.VERSION.SDK_INT >= 23) {
                buttonDelete.setTextColor(resources.getColor(R.color.neutral_700_base, null))
            }
        }
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The match is case-sensitive against the uppercased delete string, so the user
                // must type it exactly in upper case.
                if (s.toString().equals(getString(R.string.delete).toUpperCase(), false)) {
                    buttonDelete.isEnabled = true
                    buttonDelete.setTextColor(resources.getColor(R.color.red_900, null))
                } else {
                    buttonDelete.isEnabled = false
                    buttonDelete.setTextColor(resources.getColor(R.color.neutral_700_base, null))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.show()
        // Click listeners are set after show, on views inside the dialog's own layout. Delete
        // dismisses first and then starts deletion, whose progress comes back through
        // deleteTopicState.
        buttonDelete.setOnClickListener {
            alertDialog.dismiss()
            topicViewModel.deleteTopic(topic)
        }
        buttonCancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Unlike the other reload paths, which set isTopicFilterDefault to false, clearing everything
     * marks the filter as the topic default.
     */
    private fun clearAllFilters() {
        clearSearch()
        updateFeedFilters()
        topicViewModel.feedFilter.isTopicFilterDefault = true
        showLoadingSkeleton()
    }

    private fun updateFeedFilters() {
        // The date chip is restyled only when a date item is selected.
        if (topicViewModel.feedFilter.feedsDateFilter.filter != null) {
            updateTopicFilterMediaType(topicViewModel.feedFilter.feedsDateFilter)
        }
        updateTopicFilterMediaType(topicViewModel.feedFilter.feedsMediaTypeFilter)
        filter_newsfeed_clear_all.makeVisible()
        val noMoreFilters = topicViewModel.feedFilter.selectedMediaOutlets.isEmpty() &&
                topicViewModel.feedFilter.selectedContacts.isEmpty() &&
                topicViewModel.feedFilter.selectedLocations.isEmpty() &&
                topicViewModel.feedFilter.selectedSentiments.isEmpty()
        // Clear-all is hidden only when the date is today, the media types are default and no
        // outlet, contact, location or sentiment is selected; every other combination shows it.
        if (topicViewModel.feedFilter.feedsDateFilter.filter == FilterItem.FILTER_ITEM_TODAY &&
            topicViewModel.feedFilter.feedsMediaTypeFilter.isDefault() && noMoreFilters
        ) {
            filter_newsfeed_clear_all.makeGone()
        }
        // The more-filters chip looks active whenever any extra selection exists.
        feed_more_filters.setTextColor(getTextColor(!noMoreFilters))
        feed_more_filters.setCompoundDrawablesWithIntrinsicBounds(null, null, getChevronDrawable(!noMoreFilters), null)
        feed_more_filters.isSelected = !noMoreFilters
        feed_more_filters.isActivated = false
    }

    private fun updateSkeletonVisibility() {
        // Runs on each contentLoaded. It scrolls to the top only once per reload and swaps every
        // skeleton and empty view for the list and the real count.
        if (scrollToTopPending) {
            rvNewsFeed.scrollToPosition(0)
            scrollToTopPending = false
        }
        rvNewsFeed.makeVisible()
        skeletonTotalItemLayout.makeGone()
        emptyLayout.makeGone()
        skeletonLoaderLayout.makeGone()
        total_items_count_textview.makeVisible()
        topicViewModel.setBusy(false)
    }

    override fun setupListeners() {
        // Called from onCreate and again from onViewCreated; the fragment owns these observers,
        // so they are registered once.
        if (listenersAdded) return
        listenersAdded = true
        topicViewModel.messages.observe(this) { mainActivity.showMessage(it) }
        topicViewModel.contentLoaded.observe(this) { updateSkeletonVisibility() }
        topicViewModel.pagedListState.observe(this, ::handlePagingState)
        topicViewModel.networkState.observe(this, newsFeedAdapter::setNetworkState)
        topicViewModel.pagedFeeds.observe(this, topicViewModel::submitFeeds)
        topicViewModel.feeds.observe(this) { handleTopicState(it) }
        topicViewModel.isSelectionMode.toNonNullLiveData().observeNonNull(this, ::observeActionMode)
        viewModel.filterApplied.observe(this) { onFilterStateChanged() }
        // Both handleTopicState overloads are reached from here: feeds delivers paged lists and
        // deleteTopicState delivers TopicState.
        topicViewModel.deleteTopicState.observe(this) { handleTopicState(it) }
        viewModel.feedActionEvent.observe(this, ::handleAddToTopicState)
    }

    override fun setupViews() {
        // Order matters: the header is measured last, after buttons, refresh layout and transition
        // are in place.
        setupToolbar()
        setHasOptionsMenu(true)
        setupNewsFeedAdapter(null)
        setupRefresh()
        updateSwipeRefreshMargin(true)
        setupButtons()
        setupTransition()
        measureHeader()
    }

    override fun onRefreshRequested() {
        // Swipe refresh reloads the current topic's feed with true.
        topicViewModel.loadFeed(true)
    }

    override fun loadMore() {
        // The next page is requested only while the network state is not ListState.Success.
        if (topicViewModel.networkState.value !is ListState.Success) {
            topicViewModel.loadNextPage()
        }
    }

    fun onFeedLoaded() {
        topicViewModel.retry()
    }

    override fun onSaveSelected() {
        // Saves every selected feed; the outcome returns through reportListState and
        // applySaveState.
        topicViewModel.saveFeeds(newsFeedAdapter.selectedItemsView.values.toMutableList())
    }

    override fun onOptionsSelected() {
    }

    override fun onShareSearch() {}

    fun onDeleteSelected() {
    }

    override fun onUnsaveSelected() {
        topicViewModel.unsaveFeeds(newsFeedAdapter.selectedItemsView.values.toMutableList())
    }

    override fun onExportSelected() {
        // The saved flag comes from the first item in the adapter list, not from the selection,
        // and stays false when there is no list.
        val currentList = newsFeedAdapter.currentList
        var isSaved = false
        if (currentList != null) {
            val feed = currentList[0]
            if (feed != null) {
                isSaved = viewModel.isSaved(feed)
            }
        }
        val body = topicViewModel.buildShareText(newsFeedAdapter.selectedItemsView, isSaved)
        // The subject depends on the number of selected items; 10001 is the request code passed to
        // shareText.
        val subject = topicViewModel.buildShareSubject(newsFeedAdapter.selectedCount)
        FirebaseAnalyticsTracker.trackShare(getAnalytics())
        shareText(this, subject, body, 10001)
    }

    /**
     * Callback from AddToTopicDialogFragment, opened in onAddToTopic with this fragment as
     * listener. It flags the topics as updated and adds every selected feed to the chosen topics.
     */
    override fun onTopicsChanged(topics: List<Topic>, userTopic: List<Topic>) {
        topicViewModel.setTopicsUpdated(true)
        viewModel.addFeedsToTopics(topics, userTopic, newsFeedAdapter.selectedItemsView.values.toMutableList())
    }

    override fun refreshIfVisible(ignoreLoading: Boolean) {
        super.refreshIfVisible(ignoreLoading)
        // The same flag decides both whether loading is ignored and whether select-all is set.
        topicViewModel.setSelectAll(ignoreLoading)
    }

    override fun getAnalytics(): AnalyticsTracker {
        return topicViewModel.analyticsTracker
    }

    override fun onReportSelected(report: NewReport) {
        // Adds the selected feeds to the chosen report, clears the selection and tells the
        // activity a report was added.
        reportsViewModel.createReportsFromNewsFeeds(newsFeedAdapter.selectedItemsView.values.toList(), listOf(report))
        newsFeedAdapter.resetSelection()
        (requireActivity() as MainActivity).onReportAdded()
    }

    override fun onAddToReport() {
        super.onAddToReport()
        (requireActivity() as MainActivity).showReportOptions(this) {
            reportsViewModel.addFeedsToReport(newsFeedAdapter.selectedItemsView.values.toList())
            newsFeedAdapter.resetSelection()
            findNavController().navigate(TopicFeedsFragmentDirections.actionNavReports())
        }
    }

    fun onAddItemToReport(position: Int) {
        // Works on a single row: that feed is selected first, so the rest of the selection flow
        // sees it. A null entry at the position, such as a paged-list placeholder, does nothing.
        newsFeedAdapter.currentList?.let { currentList ->
            currentList[position]?.let { feed ->
                newsFeedAdapter.selectFeed(feed)
                (requireActivity() as MainActivity).showReportOptions(this) {
                    reportsViewModel.addFeedsToReport(listOf(feed))
                    newsFeedAdapter.resetSelection()
                    findNavController().navigate(TopicFeedsFragmentDirections.actionNavReports())
                }
            }
        }
    }

    override fun onApplySort() {
        // The sort the sheet stored (this screen opens it as the search sort) goes into the request.
        topicViewModel.setSortSelection(viewModel.getSearchSortSelection())
        // Reloads with false as the second argument, unlike the first load in loadTopicState.
        topicViewModel.selectedTopic.value?.let {
            topicViewModel.loadFeeds(it, false)
        }
    }

    override fun onItemDeselected(filterOption: FilterOption) {
        // Marks the option as tapped, hands it to the view model, closes the sheet, restyles the
        // chips and reloads with a non-default filter.
        filterOption.tapped = true
        topicViewModel.setSelectedTopics(filterOption)
        mainActivity.dismissFilterSheet()
        updateFeedFilters()
        topicViewModel.feedFilter.isTopicFilterDefault = false
        showLoadingSkeleton()
    }

    override fun onItemSelected(filterOption: FilterOption) {
        // Only clears the open-sheet mark on the matching chip; reloading happens in
        // onItemDeselected.
        when (filterOption) {
            FilterOption.FEED_FILTER_MEDIA_TYPE -> {feed_media_type_filter.isActivated = false}
            FilterOption.FEED_FILTER_TIME_DATE -> {feed_date_filter.isActivated = false}
            else -> {}
        }

    }

    override fun onAddToTopic() {
        super.onAddToTopic()
        // The dialog opens only when a topic is selected, the order state is Content2 and
        // allTopics is loaded; otherwise nothing happens.
        topicViewModel.selectedTopic.value?.let {
            when (val state = topicViewModel.topicOrderState.value) {
                is TopicOrderState.Content2 -> {
                    // Adapts the view model's id lookup to the TopicLookup interface the dialog
                    // expects.
                    val topicLookup = object : TopicLookup {
                        override fun getTopicsByIds(topicIds: List<Int>): List<Topic> {
                            return topicViewModel.getTopicsByIds(topicIds)
                        }
                    }
                    topicViewModel.allTopics.value?.let { topics ->
                        AddToTopicDialogFragment.show(
                            childFragmentManager, state, topics, this,
                            it.topicId, topicLookup
                        )
                        topicViewModel.onTopicSheetOpened()
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun showEmptyState() {
        // Reloads filters and re-enables refresh, then asks the view model to update the feed
        // items for the current filter.
        topicViewModel.loadFilters()
        setRefreshEnabled(true)
        rvNewsFeed?.makeVisible()
        topicViewModel.updateFeedItems(topicViewModel.feedFilter)

    }

    override fun showErrorState() {
        // Hides the skeletons, shows the empty layout and marks the view model busy.
        skeletonTotalItemLayout.makeGone()
        total_items_count_textview.makeVisible()
        skeletonLoaderLayout.makeGone()
        emptyLayout.makeVisible()
        topicViewModel.setBusy(true)
    }

    override fun showLoading() {
        // Skeletons appear only during a reload started by this screen; the empty layout is hidden
        // while there are no items yet.
        if (showSkeletonLayout) {
            skeletonTotalItemLayout?.makeVisible()
            skeletonLoaderLayout?.makeVisible()
        }
        if (newsFeedAdapter.itemCount == 0) {
            emptyLayout.makeGone()
        }
    }

    override fun showErrorMessage(error: String?) {
        // Clears the skeleton and asks the view model to update the feed items for the current
        // filter; the message itself is not shown here.
        topicViewModel.updateFeedItems(topicViewModel.feedFilter)
        skeletonLoaderLayout.makeGone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The date filter is reset before observers are registered and the first load starts.
        resetDateFilter()
        setupListeners()
        loadTopicState()
        // Replaces the toolbar's navigation action so that leaving through it runs onNavigateUp.
        mainActivity.toolbar.setNavigationOnClickListener {
            onNavigateUp(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending delayed tasks before the fragment goes away.
        timer.cancel()
        clearSearch()
        // Clearing the detail means the next screen load fetches it again instead of matching a
        // stale topic.
        topicViewModel.topicDetail.value = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the scroll listeners that belong to the destroyed view, and marks the view model
        // busy.
        rvNewsFeed?.clearOnScrollListeners()
        topicViewModel.setBusy(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The select_topic item opens the same topic menu as the feed_topic_menu button.
            R.id.select_topic -> showTopicsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Items 0, 1 and 2 are save, share and unsave, which are enabled only while an item is
        // selected. The mode is kept only while actionMode is set.
        val anySelected = newsFeedAdapter.selectedCount > 0
        // The items are read by fixed position, so the menu must keep this order.
        val saveItem = menu?.getItem(0)
        saveItem?.isEnabled = anySelected
        val shareItem = menu?.getItem(1)
        shareItem?.isEnabled = anySelected
        val unSaveItem = menu?.getItem(2)
        unSaveItem?.isEnabled = anySelected
        return actionMode != null
    }

    override fun onResume() {
        super.onResume()
        // Sets the screen type, reattaches the adapter listener, and gives the adapter the current
        // topic and the search query its name on every resume.
        fragmentType = FragmentType.TOPIC_FEEDS_FRAGMENT
        setupNewsFeedAdapterListener()
        newsFeedAdapter.topic = topicViewModel.selectedTopic.value
        setMenuVisibility(true)
        viewModel.setSearchQuery(topicViewModel.selectedTopic.value?.topicName)
        if (!resumeObserversAdded) {
            resumeObserversAdded = true
            // A loaded detail feeds handleSentimentsFilter, which rebuilds the media type filter
            // from the topic's stored ids.
            topicViewModel.topicDetail.observe(this) {
                it?.let { handleSentimentsFilter(it) }
            }
            // A second pagedListState observer; handlePagingState from setupListeners also
            // receives every state.
            topicViewModel.pagedListState.observe(this) {
                handleResultState(it)
            }
        }
        refreshFeedList()
        checkPendingFeedUpdate()

        // Hides the support action bar 500 ms after resume, posted to the main thread because the
        // timer task runs on its own thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    appCompatActivity.supportActionBar?.hide()
                }
            }
        }, 500)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentType = FragmentType.TOPIC_FEEDS_FRAGMENT
        // The view is new, so the header is measured again and the buttons are wired again before
        // the chips are restyled.
        measureHeader()
        observeReportResult()
        setupButtons()
        updateFeedFilters()
        setupRecyclerViewEmpty()
        // Picks up selections left pending by the more-filters screen and reloads once with them.
        if (contactsFilterViewModel.isFilterPending()) {
            applyFilterChanges()
        }
        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        topicViewModel.selectedTopic.value?.let {
            topicViewModel.loadTopicDetail(it.topicId)
            // The message matches what deleteTopicState will report: deleting for administrators,
            // removing for others.
            loadingDialog = if (it.isAdministrator) {
                requireActivity().showLoadingDialog(
                    message = getString(R.string.deleting_single_topic)
                )
            } else {
                requireActivity().showLoadingDialog(
                    message = getString(R.string.removing_single_topic)
                )
            }
        }
        topicViewModel.loadPushNotifications()
        // View-scoped observers are registered on each view creation and end with that view, so no
        // flag is needed.
        topicViewModel.totalCount.observe(viewLifecycleOwner) {
            setTotalItemsText(it)
        }
        topicViewModel.selectedFeedTitle.observe(viewLifecycleOwner){
           selected -> feed_topic_name.text = selected
        }
        // The value is a drawable resource id; 0 means no default source icon.
        topicViewModel.mediaOutletsState.observe(viewLifecycleOwner){
            mediaId ->
            if(mediaId != 0){
                btnDefaultSource.setImageDrawable(requireContext().getDrawableCompat(mediaId))
            }
            else{
                btnDefaultSource.setImageDrawable(null)
            }
        }

        viewModel.sortState.observe(viewLifecycleOwner){
            // DATE shows the unselected style; every other sort option shows the selected style.
            when (it.sortOption) {
                SortOption.DATE -> {
                    feed_sort_option.setSelected(false)
                    feed_sort_option.setTextColor(requireContext().getColor(R.color.intercom_black))
                    feed_sort_option.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_chevron_down_grey_active_18, 0)
                }
                else -> {
                    feed_sort_option.setSelected(true)
                    feed_sort_option.setTextColor(requireContext().getColor(R.color.white))
                    feed_sort_option.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_chevron_down_grey_active_18_selected, 0)

                }
            }

        }

        // A one-shot event: only a filter with filterAll set replaces all six fields in the topic
        // filter, then the chips are restyled and the feed reloads.
        viewModel.feedFilterBeforeTopics.observe(viewLifecycleOwner){
            it.contentIfNotHandled?.let {
                if (it.filterAll){
                    topicViewModel.feedFilter.selectedMediaOutlets = it.selectedMediaOutlets
                    topicViewModel.feedFilter.selectedContacts = it.selectedContacts
                    topicViewModel.feedFilter.selectedLocations = it.selectedLocations
                    topicViewModel.feedFilter.selectedSentiments = it.selectedSentiments
                    topicViewModel.feedFilter.feedsDateFilter = it.feedsDateFilter
                    topicViewModel.feedFilter.feedsMediaTypeFilter = it.feedsMediaTypeFilter
                    updateFeedFilters()
                    topicViewModel.feedFilter.isTopicFilterDefault = false
                    showLoadingSkeleton()
                }
            }
        }
    }
}
