/*
 * Drives the Today screen from LiveData on a fragment-scoped TodayViewModel, filling the greeting,
 * date, message, coverage totals, status image and a swipeable news-feed list. onViewCreated shows
 * the loading view, registers the observers, builds the adapter, wires pull-to-refresh and then
 * asks for the list. Each listState value passes through renderState, which toggles the loading,
 * empty and content views and hands items to the adapter. Taps, saves and unsaves go from the
 * adapter listener into the view models, and their outcomes come back through saveState and
 * indexEvents. The refreshRequested flag is shared between the refresh gesture and renderState.
 */
package com.dalvitor.mediaportal.presentation.main.today

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.domain.repository.UserSessionStore
import app.feed.report.FeedReportViewModel
import app.report3.ReportSharingViewModel.SaveState
import app.today.FeedDirections
import app.today.NewsFeedAdapter
import app.today.TodayViewModel
import app.today.UiState
import app.util.FeedPagingSource
import app.util.MainThreadExecutor
import app.util.makeGone
import app.util.makeVisible
import app.util.getColorCompat
import app.util.getDrawableCompat
import com.jakewharton.rxbinding3.view.clicks
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.CoverageFolder
import com.dalvitor.mediaportal.domain.models.NewsFeed
import timber.log.Timber
import androidx.paging.PagedList
import java.text.NumberFormat
import javax.inject.Inject

/**
 * The layout and the injected viewModelFactory, mainActivity, errorComponent and stopDisposables
 * all come from BaseFragment.
 */
class TodayFragment : BaseFragment() {

    /**
     * Assigned only in setupFeed, so any use before onViewCreated has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coverageNewsFeedAdapter: NewsFeedAdapter

    @Inject
    lateinit var storageRepository: UserSessionStore

    override val enabled: Boolean
        get() = false

    override val layoutId: Int
        get() = R.layout.fragment_today

    /**
     * Activity-scoped, so the selected item and the paged snapshot set here stay readable by other
     * fragments of the same activity after navigation. The TodayViewModel below is scoped to this
     * fragment alone.
     */
    val newsFeedViewModel: FeedReportViewModel by activityViewModels { viewModelFactory }

    private val coverageViewModel: TodayViewModel by viewModels { viewModelFactory }

    /**
     * Set by the pull-to-refresh listener and cleared at the end of every renderState call, so it
     * only affects the first state rendered after a pull.
     */
    private var refreshRequested = false

    /**
     * Looks up the row that is currently on screen for the given adapter position and resets its
     * swipe. findViewHolderForAdapterPosition returns null when that row is not laid out, and that
     * null is passed on unchanged.
     */
    private fun rebindFeedItem(position: Int) {
        val rv = requireView().findViewById<RecyclerView>(R.id.today_feed_list)
        val holder = rv.findViewHolderForAdapterPosition(position)
        coverageNewsFeedAdapter.onSwipeReset(holder)
    }

    /* --------------------------------------------------------------------- */
    /*  UI setup helpers                                                      */
    /* --------------------------------------------------------------------- */

    private fun setupFeed() {
        // The adapter starts with an empty list, and rows appear only when a Success state reaches
        // updateItems. The first-launch flag is read once here.
        coverageNewsFeedAdapter = NewsFeedAdapter(
            coverageViewModel.analyticsTracker,
            mainActivity,
            items = arrayListOf(),
            newsFeedViewModel.showSentiments,
            newsFeedViewModel.readOnlySentiments,
            storageRepository.isFirstLaunch(),
        )

        requireView().findViewById<RecyclerView>(R.id.today_feed_list).apply {
            adapter = coverageNewsFeedAdapter
            itemAnimator = null // disables built-in animations
        }

        setupAdapterListener()
    }

    /* --------------------------------------------------------------------- */
    /*  Reactive UI binding helpers                                           */
    /* --------------------------------------------------------------------- */

    /** Returns true when we are in loading state triggered by pull-to-refresh */
    private fun UiState.isRefreshingState(): Boolean =
        this == UiState.Loading && refreshRequested

    /* --------------------------------------------------------------------- */
    /*  Listeners & input wiring                                              */
    /* --------------------------------------------------------------------- */

    private fun setupAdapterListener() {
        // Every callback looks up the item through the adapter's current items list, so positions
        // are taken against whatever list updateItems last set.
        coverageNewsFeedAdapter.setOnCoverageItemListener(object : NewsFeedAdapter.OnCoverageItemListener {
            override fun onItemTapped(position: Int) {
                // Builds a one-page snapshot of the adapter's current items: the page size and the
                // initial load hint both equal the item count, so 12 items load as a single page
                // of 12. Notifications run on the main thread and fetches run on the AsyncTask
                // pool.
                val pagedList = PagedList.Builder(
                    FeedPagingSource(coverageNewsFeedAdapter.items),
                    PagedList.Config.Builder()
                        .setPageSize(coverageNewsFeedAdapter.items.size)
                        .setEnablePlaceholders(false)                      // disables placeholders
                        .setInitialLoadSizeHint(coverageNewsFeedAdapter.items.size)
                        .build()
                )
                    .setNotifyExecutor(MainThreadExecutor())
                    .setFetchExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .build()

                newsFeedViewModel.selectedNewsFeed.value = pagedList[position]
                newsFeedViewModel.selectedNewsFeed.value = coverageNewsFeedAdapter.items[position]
                // The shared model receives the whole snapshot as well as the selected item.
                newsFeedViewModel.newsFeeds = pagedList
            }

            // Passes the item and the listener's id on to saveNewsFeedAt, which forwards that id
            // to selectIndex.
            override fun onItemSaved(position: Int, id: Int) {
                val item = coverageNewsFeedAdapter.items[position]
                saveNewsFeedAt(item, id)
            }

            override fun onItemUnsaved(position: Int, id: Int) {
                val item = coverageNewsFeedAdapter.items[position]
                removeNewsFeedAt(item, id)
            }
        })
    }

    /** Shows or clears the "Most Recent" label depending on loading status */
    private fun updateRecentLabel(isVisible: Boolean) {
        // This runs with !isLoading from updateLoadingVisibility, so the label reads "most recent"
        // on a neutral background only once loading ends. While loading it is blanked on a white
        // background.
        if (isVisible) {
            view?.findViewById<TextView>(R.id.recent_item_label)?.setBackgroundColor(
                requireContext().getColorCompat(R.color.neutral_50)
            )
            view?.findViewById<TextView>(R.id.recent_item_label)?.text = requireContext().getString(R.string.most_recent)
        } else {
            view?.findViewById<TextView>(R.id.recent_item_label)?.setBackgroundColor(
                requireContext().getColorCompat(R.color.white)
            )
            view?.findViewById<TextView>(R.id.recent_item_label)?.text = ""

        }
    }

    /** Toggles the loading view and the content group while data loads */
    private fun updateLoadingVisibility(isLoading: Boolean) {

        // The content group becomes INVISIBLE rather than GONE, so it keeps its layout space while
        // the loading view covers the screen.
        if (isLoading) {
            view?.findViewById<View>(R.id.today_loading_view)?.visibility = View.VISIBLE
            view?.findViewById<Group>(R.id.today_content_group)?.visibility = View.INVISIBLE
        } else {
            view?.findViewById<View>(R.id.today_loading_view)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.today_content_group)?.visibility = View.VISIBLE
        }

        updateRecentLabel(!isLoading)
    }


    /** Enables / disables the SwipeRefresh gesture and clears the RecyclerView item animator */
    private fun setRefreshEnabled(isEnabled: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.today_swipe_refresh)?.setEnabled(isEnabled)
        view?.findViewById<RecyclerView>(R.id.today_feed_list)?.itemAnimator = null
    }

    /** Sets up pull-to-refresh prettiness and behaviour */
    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.today_swipe_refresh).apply {
            // Places the refresh spinner's start and end positions at 300 and 380 pixels, without
            // scaling.
            setProgressViewOffset(false, 300, 380)
            setColorSchemeResources(R.color.blue_800_base)
            // Sets the flag before loadCoverageList so that the Loading state it produces keeps
            // the spinner on. It also repeats the count-then-release sequence that onResume runs.
            setOnRefreshListener {
                coverageViewModel.trackPullToRefresh()
                refreshRequested = true
                // Shows the spinner at once. The next renderState call then sets it from
                // isRefreshingState.
                requireView().findViewById<SwipeRefreshLayout>(R.id.today_swipe_refresh).isRefreshing = true
                coverageViewModel.loadCoverageTotalCount()
                coverageViewModel.release()
                coverageViewModel.loadCoverageList()
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /*  ViewModel observers                                                   */
    /* --------------------------------------------------------------------- */

    private fun observeViewModel() {
        // Greeting
        coverageViewModel.greeting.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.today_greeting_text).text = it
        }

        // Date line
        coverageViewModel.dateText.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.today_date_text).text = it
        }

        // Totals
        coverageViewModel.coverageFolder.observe(viewLifecycleOwner) {
            showTotals(it)
        }

        // Message line
        coverageViewModel.message.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.today_message_text).text = it
        }

        // General page state (loading, error, success)
        coverageViewModel.listState.observe(viewLifecycleOwner) {
            renderState(it)
        }

        // Status image; 0 clears it
        coverageViewModel.coverageCount.observe(viewLifecycleOwner) {
            // The value is used as a drawable resource id. A resource id of 0 never names a
            // resource, so 0 clears the image instead of being looked up.
            if (it != 0) requireView().findViewById<ImageView>(R.id.today_status_image)
                .setImageDrawable(requireContext().getDrawableCompat(it))
            else requireView().findViewById<ImageView>(R.id.today_status_image).setImageDrawable(null)
        }

        // Save / unsave result
        coverageViewModel.saveState.observe(viewLifecycleOwner) { state ->
            handleSaveStatus(state)
        }

        // A row index sent by selectIndex in the save and unsave paths arrives here and resets
        // that row's swipe.
        coverageViewModel.indexEvents.observe(viewLifecycleOwner) { idx ->
            rebindFeedItem(idx)
        }
    }

    /* --------------------------------------------------------------------- */
    /*  View-binding helpers                                                  */
    /* --------------------------------------------------------------------- */

    /** Pushes individual KPI numbers into their text labels */
    private fun showTotals(folder: CoverageFolder) {
        // Integer formatting follows the default locale, with grouping, so 12345 shows as "12,345"
        // in a US English locale.
        requireView().findViewById<TextView>(R.id.today_total_items).text =
            NumberFormat.getIntegerInstance().format(folder.totalItem)
        requireView().findViewById<AppCompatTextView>(R.id.total_print_count).text =
            NumberFormat.getIntegerInstance().format(folder.totalPrint)
        requireView().findViewById<AppCompatTextView>(R.id.total_broadcast_count).text =
            NumberFormat.getIntegerInstance().format(folder.totalBroadcast)
        requireView().findViewById<AppCompatTextView>(R.id.total_online_count).text =
            NumberFormat.getIntegerInstance().format(folder.totalOnline)
        requireView().findViewById<AppCompatTextView>(R.id.total_social_count).text =
            NumberFormat.getIntegerInstance().format(folder.totalSocial)
    }

    /**
     * Trace of a pull: refreshRequested is true and Loading arrives, so the spinner turns on and
     * the flag clears. When Success follows, isRefreshingState is false and the spinner stops.
     */
    private fun renderState(state: UiState) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.today_swipe_refresh).isRefreshing =
            state.isRefreshingState()

        when (state) {
            is UiState.Loading -> {
                requireView().findViewById<View>(R.id.today_layout_empty_feed).makeGone()
                requireView().findViewById<TextView>(R.id.recent_item_label).makeVisible()
            }

            is UiState.Success -> {
                updateLoadingVisibility(false)

                requireView().findViewById<View>(R.id.today_layout_empty_feed).makeGone()
                requireView().findViewById<TextView>(R.id.recent_item_label).makeVisible()

                // Replaces the adapter's list, and the tap and save callbacks index into this new
                // list.
                coverageNewsFeedAdapter.updateItems(state.newsFeedList)
            }

            is UiState.Idle -> {
                updateLoadingVisibility(false)
                requireView().findViewById<TextView>(R.id.recent_item_label).makeGone()
                requireView().findViewById<View>(R.id.today_layout_empty_feed).makeVisible()
            }

            is UiState.Failure -> {
                // Loading stays visible and refresh stays as it is until the error component
                // invokes this callback.
                errorComponent.showError(state.exception, callback = {
                    updateLoadingVisibility(isLoading = false)
                    setRefreshEnabled(isEnabled = true)
                })
            }

            else -> {
                updateLoadingVisibility(false)
                setRefreshEnabled(true)
            }
        }

        // Reset refresh flag after handling
        refreshRequested = false
    }


    /** Forwards a finished save/unsave to the shared view model and resets the save state */
    private fun handleSaveStatus(state: SaveState?) {
        // A null value and any other SaveState are ignored. Each handled state triggers
        // resetSaveState on the fragment's model, so LiveData redelivering the same value to a new
        // observer does not call onAccessChanged twice.
        when (state) {
            SaveState.SAVED -> {
                newsFeedViewModel.onAccessChanged(true)
                coverageViewModel.resetSaveState()
            }

            SaveState.UNSAVED -> {
                newsFeedViewModel.onAccessChanged(false)
                coverageViewModel.resetSaveState()
            }

            else -> Unit
        }
    }

    /* --------------------------------------------------------------------- */
    /*  Lifecycle callbacks                                                   */
    /* --------------------------------------------------------------------- */

    override fun onResume() {
        super.onResume()
        // Every resume records a screen view, reloads the total count and calls release.
        coverageViewModel.trackTodayScreen()          // analytics
        coverageViewModel.loadCoverageTotalCount()
        coverageViewModel.release()
        // Each resume subscribes again to clicks on the settings button and adds that subscription
        // to the base class's stopDisposables. Stream errors are only logged.
        stopDisposables.add(
            requireView().findViewById<ImageView>(R.id.buttonTodaySetting).clicks()
                .subscribe({
                    coverageViewModel.trackSettingsTap()
                    findNavController()
                        .navigate(FeedDirections.toSettings())
                }, { Timber.d(it) })
        )
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the greeting each time the fragment becomes visible, not only when its view is
        // created.
        coverageViewModel.updateGreeting()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters here. The loading view is shown first, and observers are registered
        // before setupFeed. LiveData delivers nothing until the view lifecycle reaches STARTED, so
        // no observer touches the adapter before it is built.
        updateLoadingVisibility(true)
        observeViewModel()
        setupFeed()
        setupSwipeRefresh()
        coverageViewModel.loadCoverageList()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /* --------------------------------------------------------------------- */
    /*  Misc interactions                                                     */
    /* --------------------------------------------------------------------- */

    fun removeNewsFeedAt(item: NewsFeed, position: Int) {
        // Asks the fragment's model to fetch the report for the item and records the index. The
        // results return as saveState through handleSaveStatus and as indexEvents through
        // rebindFeedItem.
        coverageViewModel.fetchReportAndSave(item)
        coverageViewModel.selectIndex(position)
    }

    /**
     * Same pattern as removeNewsFeedAt, but it calls saveNewsFeed. A SAVED result reaches the
     * shared model as onAccessChanged(true).
     */
    fun saveNewsFeedAt(item: NewsFeed, position: Int) {
        coverageViewModel.saveNewsFeed(item)
        coverageViewModel.selectIndex(position)
    }

}
