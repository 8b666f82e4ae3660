/*
 * Drives a paged news feed for one saved search. Setting savedSearchId via search makes
 * lazyLoadingResult request a new listing from NewsFeedListings. The listing uses the filter as it
 * is at that moment. pagedList and the load and count states switch to that listing, so observers
 * follow the newest one. Pull-to-refresh, retryLoad and onCleared call the refresh, retry and
 * clear callbacks of the current listing. Apart from this, loadFeed fetches a result string
 * through Rx into searchResult.
 */
package app.feed3

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.newsfeed3.NewsFeedListings
import app.newsfeed3.SavedSearchFeedLoader
import app.report3.ReportSharingViewModel
import app.util.nowIso8601
import com.dalvitor.mediaportal.presentation.main.feed.newsFeed.NewsFeedFragment
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import javax.inject.Inject
import timber.log.Timber

class NewsFeedViewModel @Inject constructor(newsFeedUseCase: NewsFeedListings,
                                             private val getMediaItemCountUseCase: SavedSearchFeedLoader,
                                             private val storageRepository: UserSessionStore,
                                             private val analytics: AnalyticsTracker,
                                             reportRepository: ReportLocalRepository,
                                             context: Context)
    : ReportSharingViewModel(storageRepository, reportRepository, analytics, context) {

    private val savedSearchId = MutableLiveData<String>()
    /**
     * The lambda runs only when savedSearchId changes, not at construction, so mSelectedFilter is
     * already set even though it is declared below. It reads the filter at that moment, so filter
     * changes take effect only on the next search.
     */
    private val lazyLoadingResult = Transformations.map(savedSearchId) {
        newsFeedUseCase.getNewsFeedListing(it, true, filterItemSelected = mSelectedFilter)
    }
    var pagedList = Transformations.switchMap(lazyLoadingResult) { it.pagedList }
        private set
    val initialLoadState = Transformations.switchMap(lazyLoadingResult) { it.initialLoadState }
    val loadMoreState = Transformations.switchMap(lazyLoadingResult) { it.loadMoreState }
    /**
     * Changed in place by applyFilter and clearSelectedFilters. The same object is handed to each
     * new listing and to loadFeed.
     */
    val mSelectedFilter = FilterItemSelected()

    val totalItemCount = Transformations.switchMap(lazyLoadingResult) { it.totalItemCount }

    val analyticsTracker = analytics

    override fun onPullToRefresh(isRefresh: Boolean) {
        super.onPullToRefresh(isRefresh)
        // Does nothing before the first search, since no listing exists yet.
        lazyLoadingResult.value?.refresh?.invoke()
    }

    fun trackScreenView() {
        savedSearchId.value?.let {
            // Records the current time under the saved search id as the key.
            storageRepository.setCustomValue(it, nowIso8601())
        }

        analytics.trackScreen("Feed Items", EventParams().withTitle(feedQuery))
        analytics.logScreenView("Feed Items", NewsFeedFragment::class.java.simpleName)
    }

    fun retryLoad() {
        lazyLoadingResult.value?.retry?.invoke()
    }

    /**
     * Stores the option itself in its matching slot and ignores any other option; the list is not
     * reloaded.
     */
    fun applyFilter(filterOption: FilterOption) {
        when(filterOption) {
            FilterOption.FEED_FILTER_TIME_DATE -> mSelectedFilter.feedsDateFilter = filterOption
            FilterOption.FEED_FILTER_MEDIA_TYPE -> mSelectedFilter.feedsMediaTypeFilter = filterOption
            FilterOption.FILTER_COVERAGE -> mSelectedFilter.coverageFilter = filterOption
            else -> {}
        }
    }

    val searchResult = MutableLiveData<String>()

    /**
     * The search text of the list. A saved search's list has none: it stays unset, so the item
     * details open the saved search's own listing rather than a search.
     */
    val searchQuery = MutableLiveData<String>()

    fun search(searchId: String, shouldLoad: Boolean = false) {
        // setValue notifies even for the same id, so searching again builds a fresh listing when
        // observed.
        savedSearchId.value = searchId

        if(shouldLoad)
            loadFeed(searchId)
    }
    /**
     * The subscription goes into disposables, and its result is delivered on the main thread. On
     * error the error is logged and searchResult becomes "0".
     */
    private fun loadFeed(id: String) {
        disposables.add(getMediaItemCountUseCase.loadSavedSearchFeed(id, mSelectedFilter, storageRepository.getProvider())
                .observeOn(schedulers.mainThread())
                .subscribe( {
                    searchResult.value = it
                } , {
                    Timber.d(it)
                    searchResult.value = "0"
                }))
    }

    /**
     * Only the tapped flags are reset; the filter values themselves stay, and coverageFilter is
     * not tracked here.
     */
    fun clearSelectedFilters() {
        with(mSelectedFilter) {
            // With the all filter active only that is tracked. Otherwise each tapped filter is
            // tracked and its tapped flag is reset.
            if(filterAll) {
                trackFilter(FilterOption.FEEDS_FILTER_ALL)
            }else {
                if(feedsMediaTypeFilter.tapped) {
                    trackFilter(feedsMediaTypeFilter)
                    feedsMediaTypeFilter.tapped = false
                }
                if(feedsDateFilter.tapped) {
                    trackFilter(feedsDateFilter)
                    feedsDateFilter.tapped = false
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Lets the current listing release its resources after the base class has cleared its own.
        lazyLoadingResult.value?.clear?.invoke()
    }
}
