/*
 * Builds a paged Listing of news feeds for one saved search and reuses a cached paged list when
 * the repository already holds one for that ID. Each call creates a new NewsFeedDataSourceFactory.
 * A notification feed always gets a new list that is never cached. Any other search either reuses
 * the cached list or registers its new factory in sourceFactories and has the repository observe
 * the new list. The returned Listing's state LiveData and its refresh, retry and clear callbacks
 * all act on whichever factory backs the list.
 */
package app.newsfeed3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import javax.inject.Inject
import javax.inject.Singleton
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

@Singleton
class NewsFeedListings @Inject constructor(
    private val newsFeedRepository: NewsFeedRepository,
    private val reportRepository: ReportLocalRepository,
    private val storageRepository: UserSessionStore,
    private val schedulers: Schedulers,
    private val eventBus: RxEventBus,
) {
    /**
     * Keyed by saved search ID, this keeps the factory behind each cached list, so a later call
     * that reuses the list also reaches that list's data source.
     */
    private val sourceFactories = mutableMapOf<String, NewsFeedDataSourceFactory>()

    fun getNewsFeedListing(
        savedSearchID: String,
        shouldReload: Boolean = false,
        notificationNewsFeed: NewsFeed? = null,
        filterItemSelected: FilterItemSelected? = null
    ): Listing<NewsFeed> {
        val sourceFactory = NewsFeedDataSourceFactory(
            savedSearchID = savedSearchID,
            notificationNewsFeed = notificationNewsFeed,
            newsFeedRepository = newsFeedRepository,
            reportRepository = reportRepository,
            eventBus = eventBus,
            schedulers = schedulers,
            filterItemSelected = filterItemSelected,
            storageRepository = storageRepository
        )

        // Each page holds 20 items and the first load asks for 20; the next page is fetched once 5
        // unseen items remain, and no null placeholders are shown.
        val config = PagedList.Config.Builder()
            .setPageSize(20)
            .setPrefetchDistance(5)
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(20)
            .build()

        // This starts as the new factory and is swapped for the cached one only when a cached list
        // is reused and a factory was recorded for this ID.
        var activeFactory = sourceFactory
        val feeds = when {
            notificationNewsFeed != null -> createPagedList(sourceFactory, config)
            else -> {
                // The cached list is used only when one exists and shouldReload is false;
                // otherwise a new list is built, its factory is cached and the repository starts
                // observing it.
                newsFeedRepository.getSavedSearchFeeds(savedSearchID)
                    ?.takeIf { shouldReload.not() }
                    ?.also { sourceFactories[savedSearchID]?.let { factory -> activeFactory = factory } }
                    ?: createPagedList(sourceFactory, config)
                        .also {
                            sourceFactories[savedSearchID] = sourceFactory
                            newsFeedRepository.startObserving(savedSearchID, it)
                        }
            }
        }

        // Copying the var into a val means the lambdas below capture one fixed factory.
        val listingFactory = activeFactory
        // switchMap follows the factory's current data source, so these states keep tracking after
        // invalidate makes the factory create a new data source.
        val refreshState = Transformations.switchMap(listingFactory.dataSourceLiveData) { it.initialState }
        val networkState = Transformations.switchMap(listingFactory.dataSourceLiveData) { it.pagingState }
        val totalCount = Transformations.switchMap(listingFactory.dataSourceLiveData) { it.totalCount }

        // Each callback reads the data source when it is called and does nothing while no data
        // source has been created.
        return Listing(
            pagedList = feeds,
            initialLoadState = refreshState,
            loadMoreState = networkState,
            totalItemCount = totalCount,
            refresh = { listingFactory.dataSourceLiveData.value?.invalidate() },
            retry = { listingFactory.dataSourceLiveData.value?.retry() },
            clear = { listingFactory.dataSourceLiveData.value?.reset() },
        )
    }

    /**
     * The data source's page fetches run on the scheduler's executor instead of the paging
     * library's default one.
     */
    private fun createPagedList(
        sourceFactory: NewsFeedDataSourceFactory,
        config: PagedList.Config
    ): LiveData<PagedList<NewsFeed>> {
        return LivePagedListBuilder(sourceFactory, config).setFetchExecutor(schedulers.executor()).build()
    }

}
