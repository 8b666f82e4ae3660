/*
 * Drives the search screen: a query written to searchText becomes a paged news-feed listing, and
 * its pages, load states and total count are exposed as LiveData that follow the newest listing.
 * The view model also applies, persists and tracks the filter selection. It keeps a capped list of
 * recent searches through a chain of Rx repository calls, each added to disposables and run on the
 * base class's schedulers. search is the entry point that starts both the listing and the save
 * chain.
 */
package search

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.analytics.AnalyticsTracker
import app.domain.repository.RecentSearchRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicRepository
import app.domain.repository.UserSessionStore
import app.factory.ReportListLoader2
import app.factory.ReportSyncService
import app.factory.ReportsSubmitter
import app.feed.ReportResult
import app.feed3.ListState
import app.newsfeed.NewsFeedListingRepository
import app.report3.ReportSharingViewModel
import app.topic.NewsFeedListingProvider
import app.util.applySchedulers
import app.util.applySingleSchedulers
import app.util.subscribeCompletable
import app.util.subscribeSingle
import com.google.gson.Gson
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.RecentSearch
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.SearchFragment
import javax.inject.Inject

/**
 * View model for managing search process. Also manages [analytics]
 */
class SearchViewModel @Inject constructor(
    searchNewsFeedUseCase: NewsFeedListingRepository,
    private val storageRepository: UserSessionStore,
    reportRepository: ReportLocalRepository,
    private val recentSearchRepository: RecentSearchRepository,
    analytics: AnalyticsTracker,
    context: Context,
    private val topicsRepository: TopicRepository,
    private val getTopicNewsFeedUseCase: NewsFeedListingProvider,
    private val getReportsWithInstancesUseCase: ReportListLoader2,
    private val saveReportItemsUseCase: ReportsSubmitter,
    private val fetchReportsWithInstancesUseCase: ReportSyncService
) : ReportSharingViewModel(storageRepository, reportRepository, analytics, context) {

    val searchText = MutableLiveData<String>()

    /**
     * Each new query builds a fresh Listing from the cached topics, the selectedFilter object
     * current at that moment and the stored sort option. A filter change alone doesn't rebuild it;
     * only a new searchText value does.
     */
    private val lazyLoadingResult: LiveData<Listing<NewsFeed>> =
        Transformations.map(searchText) { query ->
            getTopicNewsFeedUseCase.buildListing(
                topicsRepository.getCachedTopics(),
                true,
                selectedFilter,
                "ALL_TOPICS",
                FilterScreen.FIND_SCREEN,
                query,
                storageRepository.getSelectedSortOption()
            )
        }

    /**
     * switchMap drops the previous listing's sources, so observers see only the newest query's
     * pages and states.
     */
    val pagedList = Transformations.switchMap(lazyLoadingResult) { it.pagedList }
    val initialLoadState: LiveData<ListState> = Transformations.switchMap(lazyLoadingResult) { it.initialLoadState }
    val loadMoreState: LiveData<ListState> = Transformations.switchMap(lazyLoadingResult) { it.loadMoreState }
    private val totalItemCount: LiveData<String> = Transformations.switchMap(lazyLoadingResult) { it.totalItemCount }

    fun getTotalItemCountLiveData(): LiveData<String> = totalItemCount

    val analytics: AnalyticsTracker = analytics

    /**
     * applyFilterOption and applyFilters change this object in place, and resetFilter replaces it.
     */
    var selectedFilter = FilterItemSelected()
        private set

    /**
     * List of [RecentSearch]
     */
    val recentSearches = MutableLiveData<List<RecentSearch>>()
    /**
     * Size at which a new, unseen query first evicts an entry; the check uses ==, so exactly 10
     * stored entries counts as full.
     */
    private val maxRecentSearches = 10
    private val searchState = MutableLiveData<ReportResult>()

    /**
     * Passes the search to the repository's saveRecentSearch and, on success, reloads
     * recentSearches; every save path ends here.
     */
    private fun deleteRecentSearch(it: RecentSearch) {
        disposables.add(recentSearchRepository.saveRecentSearch(it)
                .applySingleSchedulers(schedulers)
                .subscribeSingle({ refreshRecentSearches() }))
    }

    /**
     * Loads all stored searches only to learn whether the cap is reached, then hands over to
     * addRecentSearchIfNotFull. Does nothing while searchText has no value.
     */
    private fun saveCurrentSearch() {
        // Save the search term as a recent search
        searchText.value?.let { query ->
            RecentSearch(query).let { search ->
                disposables.add(recentSearchRepository.getRecentSearches()
                        .applySingleSchedulers(schedulers)
                        .subscribeSingle({ addRecentSearchIfNotFull(search, it.size == maxRecentSearches) }))
            }
        }
    }

    /**
     * If the text is already stored, the old row is deleted by id and the search is saved again.
     * If Room reports EmptyResultSetException, a full list first evicts one entry through
     * clearRecentSearches; otherwise the search is saved directly. Example: 10 stored, new query
     * "x": the lookup fails, isFull is true, the entry from getLatestRecentSearch is deleted, "x"
     * is saved and the count stays 10. Any other error is only printed, and nothing is saved.
     */
    private fun addRecentSearchIfNotFull(search: RecentSearch, isFull: Boolean) {
        // check first if it exists already
        disposables.add(recentSearchRepository.getRecentSearch(search.searchText)
                .applySingleSchedulers(schedulers).subscribeSingle(
                        {
                            deleteRecentSearchById(it.id, search)
                        },
                        {
                            it.printStackTrace()
                            if (it is androidx.room.EmptyResultSetException) {// it means that the record is not present
                                if (isFull)
                                    clearRecentSearches(search)
                                else
                                    deleteRecentSearch(search)
                            }
                        }))
    }

    /**
     * Deletes the entry that getLatestRecentSearch returns, then saves search through
     * deleteRecentSearchById's callback.
     */
    private fun clearRecentSearches(search: RecentSearch) {
        disposables.add(recentSearchRepository.getLatestRecentSearch()
                .applySingleSchedulers(schedulers)
                .subscribeSingle({ deleteRecentSearchById(it.id, search) }))
    }

    /**
     * With a search given, the delete is the first step of saving that search again. Without one,
     * it logs the clear event and reloads the list.
     */
    fun deleteRecentSearchById(id: Int, it: RecentSearch? = null) {
        disposables.add(recentSearchRepository.deleteRecentSearch(id)
                .applySchedulers(schedulers)
                .subscribeCompletable({
                    if (it != null)
                        deleteRecentSearch(it)
                    else {
                        trackClearSearch()
                        refreshRecentSearches()
                    }
                }))
    }

    /**
     * postValue lets Rx callbacks on any thread publish. A failed load publishes an empty list, so
     * the rows are cleared rather than left as they were.
     */
    fun refreshRecentSearches() {
        disposables.add(recentSearchRepository.getRecentSearches()
                .applySingleSchedulers(schedulers).subscribeSingle(
                        { recentSearches.postValue(it.toMutableList()) },
                        {
                            recentSearches.postValue(emptyList<RecentSearch>().toMutableList())
                            it.printStackTrace()
                        }))
    }

    /**
     * Refreshes the base class's state first, then the current listing; the listing part does
     * nothing until one has been built.
     */
    override fun onPullToRefresh(offBrief: Boolean) {
        super.onPullToRefresh(offBrief)
        lazyLoadingResult.value?.refresh?.invoke()
    }

    /**
     * Reads the stored permissions on every call, so the answer matches them at call time.
     */
    fun canSearchOffBrief2(): Boolean {
        return storageRepository.getUserPermissions().offBriefSearch
    }

    fun canSearchOffBriefInternal2(): Boolean {
        return storageRepository.getUserPermissions().offBriefSearchInternal
    }

    /**
     * Re-runs the current listing's failed load; does nothing before the first query.
     */
    fun retry() {
        lazyLoadingResult.value?.retry?.invoke()
    }

    /**
     * Stores the selected [FilterItemSelected] as JSON in the storage repository
     */
    fun persistSelectedFilter() {
        // selectedFilter.toMap() is serialized with Gson and stored through setCoverageOption.
        storageRepository.setCoverageOption(Gson().toJson(selectedFilter.toMap()))
    }

    /**
     * Save the chosen/selected item on filter to the selected filter and persist it
     * @param filterOption filter item
     */
    fun applyFilterOption(filterOption: FilterOption) {
        // Each known option is stored on its matching field. Any other option changes nothing, but
        // the filter is still persisted below.
        when (filterOption) {
            FilterOption.FILTER_TIME_DATE -> selectedFilter.dateFilter = filterOption
            FilterOption.FILTER_MEDIA_TYPE -> selectedFilter.mediaTypeFilter = filterOption
            FilterOption.FILTER_COVERAGE -> selectedFilter.coverageFilter = filterOption
            FilterOption.FILTER_TOPICS -> selectedFilter.topicsFilter = filterOption
            else -> {
            } // no-op
        }

        persistSelectedFilter()
    }

    /**
     * set the search term to the local [searchText] var
     * @param searchId text searched
     */
    fun search(searchId: String) {
        // The query is set before saving because saveCurrentSearch reads searchText.value. Since
        // this uses setValue, it must run on the main thread.
        searchText.value = searchId
        saveCurrentSearch()
    }

    /**
     * Logs the search screen to analytics
     */
    fun logSearchScreenView() {
        analytics.logEvent("Search")
        analytics.logScreenView("Search", SearchFragment::class.java.simpleName)
    }

    /**
     * Tracks the filters applied by the user
     */
    fun applyFilters() {
        // True when a single filter was tapped, "all" is chosen or a topic filter is active;
        // otherwise the search is logged as a plain successful search.
        val isFilteredWithFindSpecific =
            selectedFilter.mediaTypeFilter.tapped || selectedFilter.dateFilter.tapped
                    || selectedFilter.coverageFilter.tapped || selectedFilter.filterAll || selectedFilter.isTopicsFilter

        // Example: media type and date tapped, filterAll false: the else branch logs both and
        // clears their tapped flags, so the next call won't log them again. With filterAll true,
        // the tapped flags stay set and only ALL, plus topics if active, is logged.
        when {
            !isFilteredWithFindSpecific -> {
                trackSearchSuccessful()
            }
            selectedFilter.filterAll -> {
                trackFilter(FilterOption.FILTER_ALL)
                if (selectedFilter.isTopicsFilter)
                    trackFilter(selectedFilter.topicsFilter)
            }
            else -> {
                if (selectedFilter.mediaTypeFilter.tapped) {
                    trackFilter(selectedFilter.mediaTypeFilter)
                    selectedFilter.mediaTypeFilter.tapped = false
                }

                if (selectedFilter.dateFilter.tapped) {
                    trackFilter(selectedFilter.dateFilter)
                    selectedFilter.dateFilter.tapped = false
                }

                if (selectedFilter.coverageFilter.tapped) {
                    trackFilter(selectedFilter.coverageFilter)
                    selectedFilter.coverageFilter.tapped = false
                }

                if (selectedFilter.isTopicsFilter)
                    trackFilter(selectedFilter.topicsFilter)
            }
        }

        if (selectedFilter.isOffBriefSearch) trackIncludeOffBrief()
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the current listing when the view model is destroyed; clearListing does the
        // same on demand.
        lazyLoadingResult.value?.clear?.invoke()
    }

    fun clearListing() {
        lazyLoadingResult.value?.clear?.invoke()
    }

    fun resetFilter() {
        // Replaces the object with the stored selection. Listings built after this use it, which
        // happens on the next searchText change.
        selectedFilter = storageRepository.getFilterSelection()
    }
}
