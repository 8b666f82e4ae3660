/*
 * Displays the user's feed tiles as a list driven by FeedTileViewModel, with pull-to-refresh,
 * swipe-to-delete in edit mode, tile taps that navigate to a feed list, and launches of
 * FeedConfigurationActivity to add or edit a feed. Each FeedListState from the fragment-scoped
 * view model goes through bindViewState to one show method, which updates the views and writes
 * into the activity-scoped FeedReportViewModel. Edit mode lives in that shared view model's paging
 * flag: the edit menu item toggles it, and observeActionMode applies it to the adapter and swipe
 * callback. Tile actions arrive as FeedEvents on eventBus, which the adapter also receives, and
 * onResume dispatches them.
 */
package com.dalvitor.mediaportal.presentation.main.feed.feedTile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.presentation.feedConfiguration.FeedConfigurationActivity
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected

import app.base.BaseFragment
import app.player.FeedEvent
import app.feed2.DeleteError
import app.feed2.FeedListState
import app.feed2.FeedTileAdapter
import app.feed2.FeedTileViewModel
import app.feed2.NewsFeedDirections
import app.feed.report.FeedReportViewModel
import app.util.SwipeToDeleteCallback
import app.util.applyRecyclerElevation
import app.util.dpToPx
import app.util.makeGone
import app.util.makeVisible
import app.util.observeNonNull
import app.util.showConfirmDialog
import app.util.toNonNullLiveData

import io.reactivex.android.schedulers.AndroidSchedulers

import timber.log.Timber

import java.util.concurrent.TimeUnit

class FeedTileFragment : BaseFragment() {
    /**
     * Scoped to this fragment, while feedViewModel below is scoped to the activity, so its flags
     * and feeds are shared with other fragments of that activity.
     */
    private val feedTileViewModel by viewModels<FeedTileViewModel> { viewModelFactory }
    private val feedViewModel by activityViewModels<FeedReportViewModel> { viewModelFactory }

    override val layoutId = R.layout.fragment_new_feed_tile

    private lateinit var feedTileAdapter: FeedTileAdapter

    override val enabled: Boolean
        get() = bottomNavVisible

    private var bottomNavVisible: Boolean = false

    private lateinit var swipeToDeleteCallback: SwipeToDeleteCallback

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ties the app bar elevation to the list's scroll, with the elevation dimension already
        // given in pixels by getDimension.
        requireActivity().findViewById<StatedAppBarLayout>(R.id.appBarLayout).run {
            this.applyRecyclerElevation(requireView().findViewById<RecyclerView>(R.id.recyclerView), this@FeedTileFragment.resources.getDimension(R.dimen.app_bar_elevation))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = feedTileAdapter

        // Observed with the fragment rather than viewLifecycleOwner, which the SuppressLint above
        // covers; the adapter receives the opposite of the emitted value.
        feedTileViewModel.isAddEnabled.observe(this) {
            feedTileAdapter.setAddFeedEnabled(!it)
        }

        // Runs before the isPagingLoadingResult observer is registered, so swipeToDeleteCallback
        // is assigned before observeActionMode can read it.
        setupRecyclerView()
        feedTileViewModel.state.toNonNullLiveData().observeNonNull(viewLifecycleOwner) {
            bindViewState(it)
        }

        feedViewModel.isPagingLoadingResult.toNonNullLiveData().observeNonNull(this) {
            observeActionMode(it)
        }

        // A Close event leaves edit mode by posting false; the subscription is held in
        // destroyDisposables, so it lasts past pause and stop.
        destroyDisposables.add(eventBus.observeEvents(FeedEvent.Close::class.java).subscribe {
            feedViewModel.postPageLoading(false)
        })

        setupSwipeRefresh()
    }

    private fun openFeedConfiguration() {
        feedTileViewModel.trackAddFeed()
        startActivityForResult(
            Intent(
                context,
                FeedConfigurationActivity::class.java
            ), ADD_REQUEST_FEED_CONFIG
        )
        activity?.overridePendingTransition(R.anim.slide_up, R.anim.no_animation)
    }

    /**
     * Empty asks the view model to load feed ids, and Success saves the ids of the delivered
     * tiles, before each state's views are shown.
     */
    private fun bindViewState(feedTileState: FeedListState) {
        when (feedTileState) {
            is FeedListState.Loading -> showLoadingState()
            is FeedListState.Empty -> {
                feedTileViewModel.loadFeedIds()
                showEmptyState()
            }
            is FeedListState.Success -> {
                feedTileViewModel.saveFeedIds(feedTileState.feedTiles)
                showFeedTiles(feedTileState.feedTiles)
            }
            is FeedListState.Error -> errorComponent.showError(feedTileState.exception) {
                setRefreshEnabled(true)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing =
                    false
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.makeGone()
            }
        }
    }

    /**
     * Confirming deletes through the view model, and failures come back through deleteErrors to
     * onDeleteFailed; cancelling rebinds the tile so the row the swipe moved aside is drawn again.
     */
    private fun confirmDeleteTile(feedTile: FeedTile) {
        requireContext().showConfirmDialog(
            title = getString(R.string.delete_feeds_dialog_title),
            message = getString(R.string.delete_feeds_dialog_message),
            positiveText = getString(R.string.delete),
            negativeText = getString(android.R.string.cancel),
            positiveAction = {
                feedTileViewModel.deleteFeed(feedTile)
            },
            negativeAction = {
                feedTileAdapter.notifyFeedTileChanged(feedTile)
            }
        )
    }

    private fun setupRecyclerView() {
        // Swiping a tile asks for confirmation before deleting it, only while swiping is enabled
        swipeToDeleteCallback = object : SwipeToDeleteCallback(requireContext()) {
            // While swipeEnabled is false a swipe asks for no confirmation and deletes nothing.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                if (swipeEnabled) {
                    val position = viewHolder.adapterPosition
                    confirmDeleteTile(feedTileAdapter.getFeedTile(position))
                }
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.recyclerView) as RecyclerView?)
    }

    /**
     * Refresh starts disabled and is re-enabled only when an empty, success or error state is
     * bound, so pulling cannot start a reload before the first result.
     */
    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(
            R.color.blue_800_base
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setOnRefreshListener {
                // The spinner is switched on here and switched off again by showEmptyState,
                // showFeedTiles or the error callback.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
                feedTileViewModel.reloadFeeds()
            }
        }
        setRefreshEnabled(false)
    }

    /**
     * The same flag drives both the adapter's edit mode and swiping, so tiles can only be swiped
     * for deletion while editing.
     */
    private fun observeActionMode(editEnabled: Boolean) {
        feedTileAdapter.setEditMode(editEnabled)
        swipeToDeleteCallback.swipeEnabled = editEnabled
    }

    /**
     * Shows the failure, then rebinds the tile named in the error so it appears in the list again.
     */
    private fun onDeleteFailed(it: DeleteError) {
        errorComponent.showError(it.exception) {
            feedTileAdapter.notifyFeedTileChanged(it.feedTile)
        }
    }

    /**
     * The destination check navigates only while the tile screen is current, so a second tap after
     * navigation has already started does not navigate again; the default filter is posted before
     * leaving.
     */
    private fun openTileDetail(position: Int, tile: FeedTile) {
        feedTileViewModel.onTileTapped(tile)

        if (findNavController().currentDestination?.id == R.id.feedTileFragment) {
            feedViewModel.postDefaultFeedFilter(FilterItemSelected())
            val actionDetail = NewsFeedDirections.navigateToNewsFeedList(tile)
            findNavController().navigate(actionDetail)
        }
    }

    private fun requestDelete(tile: FeedTile) {
        confirmDeleteTile(tile)
    }

    /**
     * Passes the tile to the configuration activity as an extra; an OK result for
     * EDIT_REQUEST_FEED_CONFIG ends edit mode in onActivityResult.
     */
    private fun openEditConfiguration(tile: FeedTile) {
        feedTileViewModel.trackUpdateFeed()
        startActivityForResult(Intent(context, FeedConfigurationActivity::class.java).also {
            it.putExtra(
                "feedConfigurationActivity.feedTile",
                tile
            )
        }, EDIT_REQUEST_FEED_CONFIG)
        activity?.overridePendingTransition(R.anim.slide_up, R.anim.no_animation)
    }

    private fun setRefreshEnabled(enabled: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = enabled
    }

    /**
     * The list stays visible but is emptied, the empty group is shown, and edit and selection
     * modes are both turned off in the shared view model.
     */
    private fun showEmptyState() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).makeGone()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).makeVisible()
        requireView().findViewById<ConstraintLayout>(R.id.emptyGroup).makeVisible()
        feedTileAdapter.submitFeedTiles(arrayListOf())
        feedViewModel.postPageLoading(false)
        feedViewModel.postSelectionMode(false)
        setRefreshEnabled(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    }

    /**
     * Publishes the tiles on the shared view model before handing them to the adapter and turns
     * selection mode on.
     */
    private fun showFeedTiles(feedTiles: List<FeedTile>) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).makeGone()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).makeVisible()
        requireView().findViewById<ConstraintLayout>(R.id.emptyGroup).makeGone()

        feedViewModel.feeds = feedTiles
        feedTileAdapter.submitFeedTiles(feedTiles)
        feedViewModel.postSelectionMode(true)

        setRefreshEnabled(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    }

    /**
     * The progress bar is not hidden here; bindViewState hides it when the next empty, success or
     * error state arrives.
     */
    private fun showLoadingState() {
        requireView().findViewById<ConstraintLayout>(R.id.emptyGroup).makeGone()
        // show loading state if the current adapter feed tiles is empty
        if (feedTileAdapter.getFeedTiles().isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).makeVisible()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the edit request is handled, by leaving edit mode; add results and
        // cancelled activities change nothing here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                EDIT_REQUEST_FEED_CONFIG -> {
                    feedViewModel.postPageLoading(false)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.feed_tile_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created here, not in onViewCreated, because onViewCreated sets it on the RecyclerView
        // before any other setup. It shares destroyDisposables and eventBus with this fragment.
        feedTileAdapter =
            FeedTileAdapter(
                destroyDisposables,
                eventBus
            )
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Stops any fling in progress so the list does not keep scrolling after the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.stopScroll()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit -> {
                // Toggles edit mode: true posts false and false posts true; if the flag has no
                // value yet, tapping does nothing.
                feedViewModel.isPagingLoadingResult.value?.let {
                    if (it) {
                        feedViewModel.postPageLoading(false)
                    } else {
                        feedViewModel.postPageLoading(true)
                    }
                }
            }
        }
        // The super result is returned for every item, including edit.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the screen view is tracked, the title query posted and user
        // feeds reloaded each time the fragment returns.
        feedTileViewModel.trackScreenView()
        feedViewModel.postPendingQuery(getString(R.string.nav_feeds))
        setHasOptionsMenu(true)
        // Held in stopDisposables and added again on each resume; throttleFirst lets one event of
        // any type through per second and drops the rest, which also stops double taps from acting
        // twice.
        stopDisposables.add(eventBus.observeEvents(FeedEvent::class.java)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is FeedEvent.TileAtPosition -> openTileDetail(it.position, it.feedTile)
                    is FeedEvent.Refresh -> {
                        // A Refresh event opens the configuration activity to add a feed rather
                        // than reloading the list, which the swipe refresh does.
                        openFeedConfiguration()
                    }
                    is FeedEvent.TileSelected -> openEditConfiguration(it.feedTile)
                    is FeedEvent.TileFocused -> requestDelete(it.feedTile)
                    else -> {}
                }
            })
        feedTileViewModel.loadUserFeeds()
        // Delete failures are collected only from resume until pause; errors in the stream itself
        // are only logged.
        pauseDisposables.add(feedTileViewModel.deleteErrors.subscribe({ onDeleteFailed(it) },
                { Timber.e(it) }))
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell an edit launch from an add launch.
         */
        private const val EDIT_REQUEST_FEED_CONFIG = 172
        private const val ADD_REQUEST_FEED_CONFIG = 171
    }
}
