/*
 * Shows news feed items as swipeable pages, each built as a NewsFeedDetailsFragment. onCreate
 * copies the navigation arguments into the fragment-scoped NewsFeedViewModel and requests a page
 * load when the activity-scoped FeedReportViewModel holds no feeds. onViewCreated attaches the
 * adapter, page listener and indicator to the pager, then fills the adapter from either the shared
 * list or the view model's pagedList. Position flows both ways: currentPosition moves the pager,
 * and swipes report back through onPageSelected.
 */
package com.dalvitor.mediaportal.presentation.main.feed.newsFeedDetails

import app.widget.PagedFragmentAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.NoAnimationViewPager
import com.dalvitor.mediaportal.domain.models.NewsFeed
import app.player.FeedEvent
import app.player.NewsFeedDetailsViewPagerFragmentArgs
import app.player.NewsFeedDetailsFragment
import app.player.NewsFeedViewModel
import app.feed.report.FeedReportViewModel
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import app.feed3.ListState
import timber.log.Timber
import app.util.makeGone
import app.util.makeVisible
import app.util.setVisibleOrGone

class NewsFeedDetailsViewPagerFragment : BaseFragment(),
    ViewPager.OnPageChangeListener {

    override val layoutId = R.layout.fragment_news_feed_details_pager

    private val sentimentsViewModel by viewModels<NewsFeedViewModel> { viewModelFactory }

    private val sharedViewModel by activityViewModels<FeedReportViewModel> { viewModelFactory }

    private val navArgs by navArgs<NewsFeedDetailsViewPagerFragmentArgs>()

    /**
     * Created in onCreate, which runs before onViewCreated attaches it to the pager.
     */
    private lateinit var newsFeedViewDetailsPagerAdapter: NewsFeedDetailsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set initial data from bundle
        sentimentsViewModel.apply {
            // Sets the start position before any view exists, so the pager can pick it up from
            // currentPosition once it is observed.
            setPosition(getInitialPosition(), false)
            selectedTile = navArgs.feedTile
            selectedFeed = navArgs.notificationNewsFeed
            searchQuery = navArgs.searchText
            savedSearchId = navArgs.topicId
        }
        // if there is no argument list load additional feeds
        if (sharedViewModel.newsFeeds.isNullOrEmpty()) {
            sentimentsViewModel.updatePage(navArgs.position)
        }

        newsFeedViewDetailsPagerAdapter =
            NewsFeedDetailsPagerAdapter(
                childFragmentManager
            )
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // Nothing
    }

    override fun onPageSelected(position: Int) {
        // Each swipe feeds the position back to the view model, whose currentPosition observer
        // sets currentItem on the pager again.
        sentimentsViewModel.setPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Nothing
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluated on every resume, the indicator shows only when no single notification feed
        // was passed in.
        requireView().findViewById<ScrollingPagerIndicator>(R.id.viewPagerIndicator)
            .setVisibleOrGone(sentimentsViewModel.selectedFeed == null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<NoAnimationViewPager>(R.id.view_pager_feed_details).adapter = newsFeedViewDetailsPagerAdapter
        view.findViewById<NoAnimationViewPager>(R.id.view_pager_feed_details).pageMargin =
            resources.getDimension(R.dimen.margin_padding_size_small).toInt()
        view.findViewById<NoAnimationViewPager>(R.id.view_pager_feed_details).addOnPageChangeListener(this)


        // load skeletons for sentiments while loading
        if (sharedViewModel.newsFeeds.isNullOrEmpty()) {
            showSkeletons()
            sentimentsViewModel.initialLoadState.observe(viewLifecycleOwner) {
                handleSentimentsState(it)
            }
        } else {
            newsFeedViewDetailsPagerAdapter.items = sharedViewModel.newsFeeds
        }

        // Registered in both branches, so any pagedList emission replaces the adapter items,
        // including the shared list.
        sentimentsViewModel.pagedList.observe(viewLifecycleOwner) {
            newsFeedViewDetailsPagerAdapter.items = it
        }

        sentimentsViewModel.currentPosition.observe(viewLifecycleOwner) {
            updatePagerPosition(it)
        }

        // Reports the appName of each ShareApp event to share tracking, and an error is logged and
        // ends this subscription.
        destroyDisposables.add(
            eventBus.observeEvents(FeedEvent.ShareApp::class.java)
                .map { it.appName }
                .subscribe({
                    sentimentsViewModel.trackShareSuccess(appName = it)
                }, {
                    Timber.e(it)
                })
        )

        view.findViewById<ScrollingPagerIndicator>(R.id.viewPagerIndicator).attachToPager(
            view.findViewById<NoAnimationViewPager>(
                R.id.view_pager_feed_details
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun handleSentimentsState(state: ListState) {
        // End keeps the skeletons visible just as Loading does, and only Error and Success hide
        // them.
        when (state) {
            is ListState.Loading -> showSkeletons()
            is ListState.End -> showSkeletons()
            is ListState.Error -> hideSkeletons()
            is ListState.Success -> {
                // Reapplies the start position now that the loaded list exists for the pager to
                // move to.
                sentimentsViewModel.setPosition(getInitialPosition(), false)
                hideSkeletons()
            }
        }
    }

    private fun getInitialPosition(): Int {
        // Example: position 25 with search active gives 24, while position 20 gives 20 because the
        // test is strictly greater than 20.
        return if (navArgs.position > 20
            && sentimentsViewModel.isSearchActive
        ) {
            navArgs.position - 1
        } else {
            navArgs.position
        }
    }

    private fun updatePagerPosition(it: Int) {
        requireView().findViewById<NoAnimationViewPager>(R.id.view_pager_feed_details).currentItem = it
    }

    private fun hideSkeletons() {
        // Does nothing unless non-empty search text was passed, and likewise for showSkeletons.
        if (navArgs.searchText?.isNotEmpty() == true) {
            (requireView().findViewById<View>(R.id.withSentimentsSkeleton)).makeGone()
            (requireView().findViewById<View>(R.id.noSentimentsSkeleton)).makeGone()
        }
    }

    private fun showSkeletons() {
        if (navArgs.searchText?.isNotEmpty() == true) {
            // Chooses the skeleton variant from the sentiment flags, showing the sentiments layout
            // if either flag is set.
            if (sentimentsViewModel.isShowSentiments || sentimentsViewModel.isReadOnlySentimentsValue) {
                (requireView().findViewById<View>(R.id.withSentimentsSkeleton)).makeVisible()
            } else {
                (requireView().findViewById<View>(R.id.noSentimentsSkeleton)).makeVisible()
            }
        }
    }

    /**
     * An inner class so that each created page can read the current tile, query and topic from
     * sentimentsViewModel.
     */
    private inner class NewsFeedDetailsPagerAdapter(fm: FragmentManager) :
        PagedFragmentAdapter<NewsFeed>(fm) {

        override fun getItem(position: Int): Fragment {
            // Values are read when the page is created, and newsFeed is null while items is unset.
            return NewsFeedDetailsFragment.newInstance(
                newsFeed = this.items?.get(position),
                feedTile = sentimentsViewModel.selectedTile,
                searchText = sentimentsViewModel.searchQuery,
                position = position,
                topicId = sentimentsViewModel.savedSearchId
            )
        }
    }
}
