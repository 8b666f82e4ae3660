/*
 * Turns a listing id into a paged news feed: updatePage puts an id into savedSearchIdInput,
 * fetchListing maps it to a Listing, either a search when searchQuery is non-empty or the selected
 * tile's feed, and initialLoadState and pagedList switch to that listing's LiveData. Because these
 * are lazy transformations, a fetch happens only while one of them is observed. currentPosition
 * holds the item on screen and supplies the index for swipe and share analytics.
 */
package app.player

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.feed3.ListState
import app.newsfeed.NewsFeedListingRepository
import app.newsfeed3.NewsFeedListings
import app.util.trackMediaItem
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import javax.inject.Inject
import androidx.paging.PagedList

class NewsFeedViewModel @Inject constructor(
    private val storageRepository: UserSessionStore,
    private val getNewsFeedUseCase: NewsFeedListings,
    private val searchNewsFeedUseCase: NewsFeedListingRepository,
    private val analytics: AnalyticsTracker,
    private val context: Context
) : BaseViewModel() {

    /**
     * Search page for the next fetch; fetchListing consumes it and resets it to 0.
     */
    private var page: Int = 0
    var savedSearchId: String? = null
    var searchQuery: String? = null
    var selectedFeed: NewsFeed? = null
    var selectedTile: FeedTile? = null
    /**
     * Written only by fetchListing, telling whether the current listing is a search.
     */
    var isSearchActive = false
        private set

    private val savedSearchIdInput = MutableLiveData<String>()

    /**
     * Each new id value creates a new Listing; the switchMaps below then drop the previous
     * listing's LiveData.
     */
    private val listingResult: LiveData<Listing<NewsFeed>> =
        Transformations.map(savedSearchIdInput) { fetchListing(it) }

    val initialLoadState: LiveData<ListState> =
        Transformations.switchMap(listingResult) { extractInitialLoadState(it) }

    val pagedList: LiveData<PagedList<NewsFeed>> =
        Transformations.switchMap(listingResult) { extractPagedList(it) }

    val currentPosition = MutableLiveData<Int>()

    /**
     * Lazy delegates read the permissions once on first access and keep that value for the view
     * model's life.
     */
    val isShowSentiments: Boolean by lazy {
        storageRepository.getUserPermissions().showSentiments
    }

    val isReadOnlySentimentsValue: Boolean by lazy {
        storageRepository.getUserPermissions().readOnlySentiments
    }

    fun updatePage(page: Int) {
        // With no search text (the feed, Today and topic lists) the listing is the tile's saved search.
        if (searchQuery?.isNotEmpty() == true) {
            // The query itself becomes the listing id in search mode. The page is stored first,
            // since setting the id fetches at once while the listing is observed.
            this.page = page
            savedSearchIdInput.value = searchQuery
        } else {
            savedSearchIdInput.value = selectedTile?.savedSearchID
        }
    }

    fun trackShareSuccess(appName: String) {
        // Does nothing until a position is set; the item passed on may be null if no list is
        // loaded.
        currentPosition.value?.let { index ->
            analytics.trackState(
                "Share success",
                EventParams().trackMediaItem(context, pagedList.value?.get(index))
                    .withDestination(appName)
            )
        }
    }

    fun trackSwipe(position: Int) {
        // With current 3, position 4 logs Swipe right, 2 logs Swipe left and 3 logs nothing;
        // nothing is logged before a position exists.
        currentPosition.value?.let { current ->
            when {
                position > current -> analytics.trackAction(
                    "Swipe right",
                    EventParams().trackMediaItem(context, pagedList.value?.get(position))
                )
                position < current -> analytics.trackAction(
                    "Swipe left",
                    EventParams().trackMediaItem(context, pagedList.value?.get(position))
                )
            }
        }
    }

    fun setPosition(position: Int, track: Boolean = true) {
        // Tracking must run before the update, since trackSwipe compares against the old position.
        if (track) trackSwipe(position)
        currentPosition.value = position
    }

    private fun fetchListing(id: String): Listing<NewsFeed> =
        if (searchQuery?.isNotEmpty() == true) {
            isSearchActive = true
            // Example: updatePage(2) stores 2, this fetch uses page 2, and the next fetch uses 0
            // unless updatePage sets it again.
            val currentPage = page
            page = 0
            searchNewsFeedUseCase.listNewsFeeds(id, true, currentPage, FilterItemSelected())
        } else {
            isSearchActive = false
            getNewsFeedUseCase.getNewsFeedListing(id, notificationNewsFeed = selectedFeed)
        }

    private fun extractInitialLoadState(listing: Listing<NewsFeed>): LiveData<ListState> =
        listing.initialLoadState

    private fun extractPagedList(listing: Listing<NewsFeed>): LiveData<PagedList<NewsFeed>> =
        listing.pagedList

    override fun onCleared() {
        super.onCleared()
        // Clears only the latest listing; nothing happens if no listing was ever fetched.
        listingResult.value?.clear?.invoke()
    }
}
