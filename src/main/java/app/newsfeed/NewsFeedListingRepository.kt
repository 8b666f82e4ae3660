package app.newsfeed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import javax.inject.Inject
import javax.inject.Singleton

/**
 * NewsFeedListing repository.
 *
 * Networking information:
 * [Listing] of [NewsFeed] is fetched across the Internet using [NewsFeedDataSource]
 */
@Singleton
class NewsFeedListingRepository @Inject constructor(
    private val newsFeedRepository: NewsFeedRepository,
    private val storageRepository: UserSessionStore,
    private val reportLocalRepository: ReportLocalRepository,
    private val schedulers: Schedulers,
    private val eventBus: RxEventBus
) {

    /**
     * Fetch an instance of [LiveData] containing a [PagedList] based on the [NewsFeedSourceFactory] given
     * Note that no single page of data is fetched at this point.
     *
     * @param databaseSourceFactory [NewsFeedSourceFactory] factory that generates instances of a [DataSource]
     * @param config [PagedList.Config] that dictates how the [PagedList] fetches its data
     * @return [LiveData] containing [PagedList] for the [NewsFeed] objects.
     */
    private fun buildPagedList(
        databaseSourceFactory: NewsFeedSourceFactory,
        config: PagedList.Config
    ): LiveData<PagedList<NewsFeed>> {
        // The fetch executor runs source creation and page loads. It is the same executor the
        // factory receives as networkExecutor.
        return LivePagedListBuilder(
            databaseSourceFactory,
            config
        )
            .setFetchExecutor(schedulers.executor())
            .build()
    }

    /**
     * Retrieve the [NewsFeed] data for a given [startIndex] from the full set of [NewsFeed] objects
     * associated with a [savedSearchID].
     *
     * @param savedSearchID Unique key identifying the saved search who owns the [NewsFeed]s
     * @param shouldReload Builds a new [PagedList] even if one is already stored for [savedSearchID]
     * @param startIndex Data item number to be used as start position value to fetch the paged data. Defaults to 0
     * @return Return data received as [Listing] object containing the fetched [PagedList] with [NewsFeed] items
     *         and all existing live data to dictate loading states of the [PagedList]
     */
    fun listNewsFeeds(
        savedSearchID: String,
        shouldReload: Boolean = false,
        startIndex: Int = 0,
        filterItemSelected: FilterItemSelected,
        sortOptionSelected: SortSelection? = null
    ): Listing<NewsFeed> {
        // The coverage option is read once per call. A later change takes effect only on the next
        // listNewsFeeds call.
        val newsFeedIds = storageRepository.getCoverageOption()

        // Create a sourceFactory which generates instances of [DataSource]
        val sourceFactory = NewsFeedSourceFactory(
            savedSearchID,
            startIndex,
            newsFeedIds,
            filterItemSelected,
            sortOptionSelected,
            newsFeedRepository,
            reportLocalRepository,
            storageRepository,
            schedulers.executor(),
            eventBus,
            schedulers
        )

        // Configure parameters that will dictate how the [PagedList] will fetch pages of [NewsFeed] data
        val config = PagedList.Config.Builder()
            .setPageSize(20)
            .setPrefetchDistance(5)
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(20)
            .build()

        // Retrieve the [LiveData] wrapped [PagedList] object
        var livePagedList = newsFeedRepository.getSavedSearchResults(savedSearchID)
        // A stored list is reused unless none exists or a reload is requested.
        if (livePagedList == null || shouldReload) {
            livePagedList = buildPagedList(sourceFactory, config)
            // Sharing one LiveData instance in repo across fragments
            newsFeedRepository.stopObserving(savedSearchID, livePagedList)
        }

        // Construct a simple network and data load state from the sourceFactory exposed in the factory
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.refreshState }
        // switchMap re-subscribes whenever the factory posts a new source. After an invalidate,
        // these states follow the replacement source, not the discarded one.
        val initialLoadState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.initialLoadState }
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.networkState }

        // A callback that invalidates the current data source so the [PagedList] reloads
        val refresh: () -> Unit = { sourceFactory.sourceLiveData.value?.invalidate() }

        // A callback that forces the retry of the current failed request
        val retry: () -> Unit = { sourceFactory.sourceLiveData.value?.retry() }

        // Unlike refresh above, this calls the current source's own refresh() instead of
        // invalidating it. Like the other callbacks, it does nothing before the first source
        // exists.
        val refreshListener: () -> Unit = { sourceFactory.sourceLiveData.value?.refresh() }

        // Arguments are positional. The three callbacks have the same shape, so swapping them
        // still compiles; keep the order in step with Listing.
        return Listing(
            livePagedList,
            initialLoadState,
            refreshState,
            networkState,
            refresh,
            retry,
            refreshListener
        )
    }
}
