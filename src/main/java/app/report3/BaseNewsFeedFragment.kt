/*
 * Base feed screen that shows a news feed list with pull to refresh, skeleton placeholder rows and
 * a contextual action mode for selecting items. Subclasses supply the feed layout and the loading,
 * empty, error and action handlers. This class turns list, save and topic states into view
 * changes, and it keeps the action menu's enabled and visible items in step with the adapter's
 * selected count. onViewCreated adds the subclass layout to flFeedContent before setupViews,
 * setupListeners, subscribeEvents and setupToolbar run, and the scroll listener is attached only
 * between onResume and onPause. After a new start, a timer posts an AdapterRefresher to the main
 * thread two seconds later, and onDestroy cancels that timer.
 */
package app.report3

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.MutableLiveData
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.R
import app.analytics.AnalyticsTracker
import app.analytics.FirebaseAnalyticsTracker
import app.base.BaseFragment
import app.feed3.SwipeState
import app.feed3.ListState
import app.feed3.NewsFeedAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_base_feed.*
import app.report3.ReportSharingViewModel.ReportListState
import app.report3.ReportSharingViewModel.SaveState
import app.domain.repository.UserSessionStore
import app.player.ShareAction
import topic.TopicEvents
import app.util.showConfirmDialog
import app.feed.report.FeedReportViewModel
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject

abstract class BaseNewsFeedFragment : BaseFragment(), ActionMode.Callback {
    /**
     * Injected and lateinit, so reading it before injection throws; setupNewsFeedAdapter must run
     * before the list shows this adapter.
     */
    @Inject
    lateinit var newsFeedAdapter: NewsFeedAdapter

    @Inject
    lateinit var storageRepository: UserSessionStore

    /**
     * Not assigned in this class; while it is null, every action menu update below does nothing.
     */
    var actionMode: ActionMode? = null
    /**
     * Holds the menu from the last onCreateOptionsMenu call so that setMenuItemEnabled can reach
     * it later.
     */
    var menu: Menu? = null
        private set

    override val layoutId = R.layout.fragment_base_feed

    companion object

    /**
     * Adapter positions are shifted by this amount when the adapter reports a header; see
     * checkVisibleItem.
     */
    private val headerOffset: Int = 1
    /**
     * FeedScrollListener reports the list as scrolled away from its start once the first visible
     * position is greater than this value.
     */
    internal val spanThreshold = 2

    /**
     * Non-daemon timer that scheduleDelayedNotify queues tasks on; once onDestroy cancels it,
     * scheduling on it again throws.
     */
    private val refreshTimer = Timer("delay", false)

    /**
     * Starts false, is only written false by onActionPerformed, and is read by onItemLongPressed.
     */
    private val filterVisibleState = MutableLiveData(false)

    // Shared with the hosting activity
    val viewModel: FeedReportViewModel by createViewModelLazy(
        FeedReportViewModel::class,
        ViewModelStoreProvider(this)
    ) { viewModelFactory }

    /**
     * Chooses the menu layout, the title format and the no-data margins used below; it stays
     * FEED_TILE unless a subclass sets it.
     */
    var fragmentType: FragmentType = FragmentType.FEED_TILE

    /**
     * Cleared by AdapterRefresher after the delayed redraw; read through isSelectionActive.
     */
    private var selectionActive = false

    /**
     * Screen kinds; each one changes menus, titles or margins in the methods below.
     */
    enum class FragmentType {
        SEARCH_FRAGMENT,
        SAVED_FRAGMENT,
        FEED_LIST_FRAGMENT,
        TODAY_FRAGMENT,
        TOPIC_FEEDS_FRAGMENT,
        FEED_TILE
    }

    /**
     * Lazy, so the same instance is added in onResume and removed in onPause.
     */
    private val scrollListener: FeedScrollListener by lazy { FeedScrollListener(this) }

    /**
     * Passes the view model's sentiment flags and the first-launch flag to the adapter and
     * attaches it to the list; feedTile is replaced only when a non-null tile is given.
     */
    fun setupNewsFeedAdapter(feedTile: FeedTile?) {
        newsFeedAdapter.setActionVisibility(
            viewModel.showSentiments,
            viewModel.readOnlySentiments
        )
        newsFeedAdapter.showDeleteButton = storageRepository.isFirstLaunch()
        rvNewsFeed.adapter = newsFeedAdapter
        rvNewsFeed.itemAnimator = null
        feedTile?.let {
            newsFeedAdapter.feedTile = it
        }
    }

    /**
     * Inflates the subclass layout with no parent and appends it to flFeedContent; onViewCreated
     * calls this before setupViews so the subclass views exist when they are bound.
     */
    private fun inflateContentLayout() {
        val view = View.inflate(context, getFeedLayoutId(), null)
        flFeedContent.addView(view)
    }

    /**
     * On list and topic screens, item 3 is enabled first; if every selected item is counted as
     * saved in the database, item 3 is shown in place of item 2, otherwise item 2 in place of item
     * 3. Example: 3 selected and 3 saved shows item 3.
     */
    private fun updateActionMenuItems() {
        if (fragmentType == FragmentType.FEED_LIST_FRAGMENT || fragmentType == FragmentType.TOPIC_FEEDS_FRAGMENT) {
            actionMode?.menu?.getItem(3)?.isEnabled = true
            if (newsFeedAdapter.countDatabaseSaved() == newsFeedAdapter.selectedCount) {
                actionMode?.menu?.getItem(2)?.isVisible = false
                actionMode?.menu?.getItem(3)?.isVisible = true
            } else {
                actionMode?.menu?.getItem(2)?.isVisible = true
                actionMode?.menu?.getItem(3)?.isVisible = false
            }
        }

    }

    /**
     * Sets the action title and menu state from the selected count: zero disables the leading
     * items, while one or more enable them and leave the swap of items 2 and 3 to
     * updateActionMenuItems.
     */
    fun updateActionMode() {
        // Update the title of the action bar
        val itemCount = actionMode?.menu?.size()
        actionMode?.let {
            val title = when {
                newsFeedAdapter.selectedCount == 0 -> {
                    actionMode?.menu?.getItem(0)?.isEnabled = false
                    if (itemCount != null) {
                        // Only menus with more than two items have their first four entries
                        // disabled.
                        if (itemCount > 2) {
                            actionMode?.menu?.getItem(0)?.isEnabled = false
                            actionMode?.menu?.getItem(1)?.isEnabled = false
                            actionMode?.menu?.getItem(2)?.isEnabled = false
                            actionMode?.menu?.getItem(3)?.isEnabled = false
                        }

                    }
                    // With nothing selected, feed lists fall back to showing item 2 and hiding
                    // item 3, with item 3 disabled.
                    if (fragmentType == FragmentType.FEED_LIST_FRAGMENT) {
                        actionMode?.menu?.getItem(3)?.isEnabled = false
                        actionMode?.menu?.getItem(2)?.isVisible = true
                        actionMode?.menu?.getItem(3)?.isVisible = false
                    }
                    getString(R.string.select_items)
                }
                newsFeedAdapter.selectedCount == 1 -> {
                    if (itemCount != null) {
                        if (itemCount > 1) {
                            actionMode?.menu?.getItem(0)?.isEnabled = true
                            actionMode?.menu?.getItem(1)?.isEnabled = true
                            if (fragmentType == FragmentType.FEED_LIST_FRAGMENT || fragmentType == FragmentType.TOPIC_FEEDS_FRAGMENT) {
                                actionMode?.menu?.getItem(2)?.isEnabled = true
                                actionMode?.menu?.getItem(3)?.isEnabled = true
                            }
                        }
                    }

                    updateActionMenuItems()
                    // Saved and feed-list screens show the bare count, for example "1"; other
                    // screens use the single-item string.
                    if (fragmentType == FragmentType.SAVED_FRAGMENT || fragmentType == FragmentType.FEED_LIST_FRAGMENT) {
                        newsFeedAdapter.selectedCount.toString()
                    } else {
                        getString(R.string.one_item_selected)
                    }
                }
                else -> {
                    actionMode?.menu?.getItem(0)?.isEnabled = true
                    if (itemCount != null) {
                        if (itemCount > 1) {
                            actionMode?.menu?.getItem(0)?.isEnabled = true
                            actionMode?.menu?.getItem(1)?.isEnabled = true
                        }
                    }

                    updateActionMenuItems()
                    // Example: 4 selected on a saved screen gives the title "4"; other screens
                    // format multi_items_selected with 4.
                    if (fragmentType == FragmentType.SAVED_FRAGMENT || fragmentType == FragmentType.FEED_LIST_FRAGMENT) {
                        newsFeedAdapter.selectedCount.toString()
                    } else {
                        getString(
                            R.string.multi_items_selected,
                            newsFeedAdapter.selectedCount
                        )
                    }
                }
            }

            it.title = title
        }

    }

    /**
     * Needs the views to exist. Pull to refresh starts disabled until setRefreshEnabled(true) is
     * called, and a pull calls onRefreshRequested.
     */
    fun setupRefresh() {
        rlRefresh.setColorSchemeResources(R.color.blue_800_base)

        rlRefresh.setOnRefreshListener { onRefreshRequested() }
        setRefreshEnabled(false)
    }

    /**
     * Only search, list and topic screens change the no-data margin. A non-zero height becomes the
     * top margin. Null or zero uses a dimension instead: the header spacing on list and topic
     * screens, and the logout button height on search.
     */
    private fun updateFilterMargins(filterHeight: Int?) {
        if (fragmentType == FragmentType.SEARCH_FRAGMENT || fragmentType == FragmentType.FEED_LIST_FRAGMENT || fragmentType == FragmentType.TOPIC_FEEDS_FRAGMENT) {
                llNoData.layoutParams =
                (llNoData.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    filterHeight?.let {
                        setMargins(0, filterHeight, 0, 0)
                    }
                    if (filterHeight == null || filterHeight == 0) {
                        setMargins(0, resources.getDimension(
                                if (fragmentType == FragmentType.FEED_LIST_FRAGMENT || fragmentType == FragmentType.TOPIC_FEEDS_FRAGMENT) {
                                    R.dimen.spacing_newsfeed_headerAdd8
                                } else {
                                    R.dimen.logout_button_height
                                }
                            ).toInt(), 0, 0)
                    }
                }
        }
    }

    /**
     * The no-data area starts below a header of the given height.
     */
    fun setHeaderHeight(height: Int) = updateFilterMargins(height)

    /**
     * Replaces all margins of the refresh layout with a top margin equal to the logout button
     * height dimension.
     */
    fun resetRefreshMargin() {
        rlRefresh.layoutParams =
            (rlRefresh.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(0, resources.getDimension(
                        R.dimen.logout_button_height
                    ).toInt(), 0, 0)
            }
    }

    /**
     * Fills the placeholder layout with skeleton rows while the feed loads.
     */
    fun populateShimmerLayout(
        filterHeight: Int? = resources.getDimension(R.dimen.spacing_newsfeed_headerAdd8).toInt()
    ) {
        // Old placeholders are cleared first so that repeated calls don't stack rows; the loop
        // then adds nine rows, since 1 until 10 excludes 10.
        llNoData.removeAllViewsInLayout()
        for (i in 1 until 10) {
            val skeletonRow = View.inflate(activity, R.layout.row_skeleton_newsfeed, null)
            // Both rows are inflated on every pass, but only one is added: the no-sentiments row
            // when sentiments are neither shown nor read-only.
            val noSentimentsRow =
                View.inflate(activity, R.layout.row_skeleton_no_sentiments_newsfeed, null)
            if (!viewModel.showSentiments && !viewModel.readOnlySentiments) {
                llNoData.addView(noSentimentsRow)
            } else {
                llNoData.addView(skeletonRow)
            }
        }
        // The default height is the header spacing dimension; passing null leaves the margins as
        // they are.
        filterHeight?.let {
            updateFilterMargins(it)
        }
    }

    /**
     * Mirrors the state in the refresh spinner, then hands it to a subclass hook: Loading goes to
     * showLoading, Success to showEmptyState and End to showErrorState.
     */
    fun handleResultState(resultState: ListState) {
        rlRefresh.isRefreshing = resultState is ListState.Loading
        when (resultState) {
            is ListState.Loading -> showLoading()
            is ListState.Success -> showEmptyState()
            is ListState.End -> showErrorState()
            is ListState.Error -> {
                // Non-search screens send every error through showError. On search, an
                // ApplicationException with code ERR0005, in any letter case, shows only its own
                // message, and any other error goes through showError.
                when {
                    fragmentType != FragmentType.SEARCH_FRAGMENT -> {
                        showError(resultState.exception)
                    }
                    resultState.exception is ApplicationException -> {
                        val exception: ApplicationException =
                            resultState.exception as ApplicationException
                        if (exception.errorCode != null && exception.errorCode.equals(
                                "ERR0005",
                                ignoreCase = true
                            )
                        ) {
                            showErrorMessage(exception.errorMessage)
                        } else {
                            showError(resultState.exception)
                        }
                    }
                    else -> {
                        showError(resultState.exception)
                    }
                }
            }
        }
    }

    /**
     * SAVED and UNSAVED pass the access change to the view model and then call resetSaveState;
     * null and other states are ignored.
     */
    fun handleSaveState(saveState: SaveState?) {

        when (saveState) {
            SaveState.SAVED -> {
                viewModel.onAccessChanged(true)
                resetSaveState()
            }
            SaveState.UNSAVED -> {
                viewModel.onAccessChanged(false)
                resetSaveState()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * A saved selection refreshes without a new start, builds a message from the feed count, posts
     * Idle and shows a snack message; a failure goes to the error component.
     */
    fun handleAddToTopicState(addMediaItemToTopicState: ShareAction) {
        when (addMediaItemToTopicState) {
            is ShareAction.SelectionSaved -> {
                refreshIfVisible(false)
                val feedSize = addMediaItemToTopicState.selectedFeeds.size
                // Example: 3 feeds added to one topic use the one-topic plural with 3 and the
                // topic name, while 3 feeds added to 2 topics use the other plural with 3 and 2.
                // An empty topic list also takes the second branch.
                val displayMessage: String = when (addMediaItemToTopicState.selectedTopic.size) {
                    1 -> {
                        resources.getQuantityString(
                            R.plurals.adding_miv_1_topic,
                            feedSize,
                            feedSize,
                            addMediaItemToTopicState.selectedTopic[0].topicName
                        )
                    }
                    else -> {
                        resources.getQuantityString(
                            R.plurals.adding_more_miv_more_topic,
                            feedSize,
                            feedSize,
                            addMediaItemToTopicState.selectedTopic.size
                        )
                    }
                }
                // Posts Idle so the shared action no longer holds SelectionSaved once it has been
                // handled here.
                viewModel.postFeedAction(ShareAction.Idle)
                mainActivity.showSuccessMessage(
                    message = displayMessage,
                    isSnack = true
                )
            }
            is ShareAction.Failure -> {
                errorComponent.showError(addMediaItemToTopicState.exception)
            }
            else -> {
                //do nothing
            }
        }

    }

    /**
     * Acts only on FEED_TILE screens whose action menu has more than two items. A saved list
     * enables and shows item 3 and hides item 2; an unsaved list enables and shows item 2 and
     * hides item 3.
     */
    fun handleListSaveState(state: ReportListState) {
        if (actionMode != null && actionMode?.menu != null && actionMode?.menu!!.size() > 2
            && fragmentType == FragmentType.FEED_TILE
        ) {
            when (state) {
                ReportListState.LIS_SAVED -> {
                    actionMode?.menu?.getItem(3)?.isEnabled = true
                    actionMode?.menu?.getItem(3)?.isVisible = true
                    actionMode?.menu?.getItem(2)?.isVisible = false
                }
                ReportListState.LIS_UNSAVED -> {
                    actionMode?.menu?.getItem(2)?.isEnabled = true
                    actionMode?.menu?.getItem(2)?.isVisible = true
                    actionMode?.menu?.getItem(3)?.isVisible = false
                }
                else -> {
                     //Do nothing
                }
            }
        }
    }

    abstract fun showLoading()

    abstract fun showEmptyState()

    abstract fun onShareSearch()

    abstract fun onSaveSelected()

    abstract fun onUnsaveSelected()

    abstract fun onOptionsSelected()

    abstract fun onExportSelected()

    open fun onAddToReport() {}

    open fun onAddToTopic() {}

    open fun onFeedActionPerformed(position: Int) {}

    abstract fun showErrorState()

    abstract fun showErrorMessage(message: String?)

    /**
     * Reports the exception through the error component, then lets the subclass show its error
     * view with no message.
     */
    fun showError(exception: Exception) {
        errorComponent.showError(exception)
        showErrorMessage(null)
    }

    /**
     * Checks what items are visible and marks them accordingly.
     */
    fun checkVisibleItem() {
        // When the adapter has a header, the selected position is shifted by headerOffset to find
        // its view holder; for example, selected 4 looks up holder 5. The holder is null when that
        // row is not laid out.
        val firstViewPos =
            if (newsFeedAdapter.hasHeader) (newsFeedAdapter.selectedPosition + headerOffset) else newsFeedAdapter.selectedPosition
        newsFeedAdapter.toggleSwipedPosition(
            rvNewsFeed?.findViewHolderForAdapterPosition(
                firstViewPos
            ), newsFeedAdapter.selectedPosition
        )
    }

    /**
     * Only a new start schedules work. After 2000 ms the timer thread posts an AdapterRefresher to
     * the main looper, because adapter and view calls must run on the main thread.
     */
    fun scheduleDelayedNotify(newStart: Boolean) {
        if (newStart) {
            refreshTimer.schedule(object : TimerTask() {
                override fun run() {
                    Handler(Looper.getMainLooper()).post(AdapterRefresher(this@BaseNewsFeedFragment))
                }
            }, 2000)
        }
    }

    fun setMenuItemEnabled(enabled: Boolean) {
        // Does nothing before onCreateOptionsMenu has stored a menu, or when that menu is empty.
        if (menu != null && menu!!.size() > 0) menu!!.getItem(0)?.isEnabled = enabled
    }

    /**
     * Only used as a callback for the scroll listener
     */
    open fun onScrollStateChanged(newStart: Boolean) {}

    private val copyrightCancelCallback: () -> Unit = {
        // Cleanup and Update Action Mode
        newsFeedAdapter.removeCopyrightRestricted()
        updateActionMode()
    }

    fun isSelectionActive(): Boolean {
        return selectionActive
    }

    fun setSelectionActive(active: Boolean) {
        selectionActive = active
    }

    fun onItemSelected(position: Int) {
        // All selected items are copyright restricted
        if (position == newsFeedAdapter.selectedCount) {
            requireContext().showConfirmDialog(
                getString(R.string.copyright_dialog_title), null,
                positiveText = getString(android.R.string.ok), positiveAction = {}
            )
        } else {
            requireContext().showConfirmDialog(
                getString(R.string.copyright_dialog_title),
                resources.getQuantityString(
                    R.plurals.number_of_copyrighted_item_dialog_message,
                    position,
                    position
                ),
                getString(R.string.deselect_copyrighted),
                copyrightCancelCallback,
                getString(android.R.string.cancel)
            )
        }
    }

    /**
     * By default, only a new start re-marks the visible item; subclasses may override this.
     */
    open fun refreshIfVisible(newStart: Boolean) {
        if (newStart) {
            checkVisibleItem()
        }
    }

    fun scrollToPosition(newsPosition: Int) {
        rvNewsFeed.scrollToPosition(newsPosition)
    }

    abstract fun loadMore()

    open fun resetSaveState() {}

    abstract fun onRefreshRequested()

    /**
     * Inflates the options menu for the current fragment type
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        when (fragmentType) {
            FragmentType.TOPIC_FEEDS_FRAGMENT -> {
                inflater.inflate(R.menu.topic_feeds_action, menu)
            }
            else -> {
                inflater.inflate(R.menu.news_feed_menu, menu)
            }
        }

        // Kept so that setMenuItemEnabled can change the options menu later.
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

//  ActionMode

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Builds the action menu that the update methods above address by index, and starts it
        // with the no-selection title.
        mode?.menuInflater?.inflate(R.menu.news_feed_action_menu, menu)
        mode?.title = getString(R.string.select_items)
        return true
    }

    /**
     * Both share ids are tracked as shares before onShareSearch is called; unknown ids fall
     * through. False is returned for every item, including handled ones.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.share_news_feed_search -> {
                FirebaseAnalyticsTracker.trackShare(getAnalytics())
                onShareSearch()
            }
            R.id.share_news_feed -> {
                FirebaseAnalyticsTracker.trackShare(getAnalytics())
                onShareSearch()
            }
            R.id.select_export -> {
                onExportSelected()
            }
            R.id.save_news_feed -> {
                onSaveSelected()
            }
            R.id.unsave_news_feed -> {
                onUnsaveSelected()
            }
            R.id.select_options -> {
                onOptionsSelected()
            }
            R.id.add_to_topic -> {
                onAddToTopic()
            }
            R.id.add_to_report -> {
                onAddToReport()
            }
        }
        return false
    }

    /**
     * Closing the action mode refreshes without a new start.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        refreshIfVisible(false)
    }

//  Fragment lifecycle

    abstract fun setupListeners()

    /**
     * Both subscriptions are disposed with destroyDisposables. Error events are observed on the
     * main thread, while refresh events run on whichever thread emits them.
     */
    open fun subscribeEvents() {
        destroyDisposables.add(
            eventBus.observeEvents(SwipeState.ErrorState::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { errorComponent.showError(it.exception) }
        )
        destroyDisposables.add(
            eventBus.observeEvents(TopicEvents.Refresh::class.java)
                .subscribe { refreshIfVisible(false) }
        )
    }

    open fun setupToolbar() {}

    /**
     * Binds the views of the feed layout once it is in place, before the listeners are set up.
     */
    open fun setupViews() {}

    /**
     * The subclass layout must be in flFeedContent before setupViews binds its views, and
     * listeners are set before events are subscribed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inflateContentLayout()

        setupViews()
        setupListeners()
        subscribeEvents()

        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        rvNewsFeed.addOnScrollListener(scrollListener)
    }

    override fun onPause() {
        super.onPause()
        // Removed again on pause so that a paused fragment gets no scroll callbacks; the adapter
        // then reloads its selected feeds.
        rvNewsFeed.removeOnScrollListener(scrollListener)
        newsFeedAdapter.reloadSelectedFeeds()
    }

    override fun onDestroy() {
        // Drops tasks still waiting on the timer, so none of them posts a refresh after
        // destruction.
        refreshTimer.cancel()
        super.onDestroy()
    }

    abstract fun getFeedLayoutId(): Int
    abstract fun getAnalytics(): AnalyticsTracker

    /**
     * Adapter item callbacks
     */
    fun setupNewsFeedAdapterListener() {

        newsFeedAdapter.setOnItemListener(object : NewsFeedAdapter.OnItemListener {
            override fun onItemTapped(position: Int, view: View) {
                // Stores the tapped item and the adapter's whole current list in the shared view
                // model; a null currentList makes both values null.
                viewModel.selectedNewsFeed.value = newsFeedAdapter.currentList?.get(position)
                viewModel.newsFeeds = newsFeedAdapter.currentList
            }

            override fun onActionPerformed(position: Int) {
                filterVisibleState.value = false
                onFeedActionPerformed(position)
            }

            override fun onItemLongPressed(view: View, position: Int) {
                checkVisibleItem()
                // checkVisibleItem always runs first; when the flag is false or unset,
                // refreshIfVisible then runs as a new start.
                val visible = filterVisibleState.value ?: false
                if (!visible) {
                    refreshIfVisible(!visible)
                }
            }

            override fun onItemToggled(view: View, position: Int) {
                // Each toggle refreshes the action title and menu and puts the app bar back to
                // INITIAL.
                updateActionMode()
                viewModel.appBarState.value = StatedAppBarLayout.SelectionAction.INITIAL
            }

            override fun onSelectAll() {
                updateActionMode()
            }
        })

    }

    /**
     *  Enables or disables pull to refresh
     */
    fun setRefreshEnabled(isEnabled: Boolean) {
        rlRefresh.isEnabled = isEnabled
    }

}
