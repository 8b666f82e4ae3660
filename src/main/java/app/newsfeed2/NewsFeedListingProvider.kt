package app.newsfeed2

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
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A getListing call reuses the data source factory behind the cached paged list, so the state
 * LiveData returned below follows the sources that list actually loads from.
 */
@Singleton
class NewsFeedListingProvider @Inject constructor(
        private val schedulers: Schedulers,
        private val newsFeedRepository: NewsFeedRepository,
        private val reportRepository: ReportLocalRepository,
        private val storageRepository: UserSessionStore,
        private val eventBus: RxEventBus
) {

    private var lastDataSourceFactory: NewsFeedDataSourceFactory? = null

    /**
     * Creates a paged [Listing] of the news feed items saved in reports.
     * @param shouldReload Whether to rebuild the paged list instead of reusing the cached one
     * @return Listing<NewsFeed> object
     */
    fun getListing(shouldReload: Boolean): Listing<NewsFeed> {
        val executor = schedulers.executor()

        val cachedFactory = lastDataSourceFactory
        var pagedList = newsFeedRepository.getNewsFeedLiveData()

        val dataSourceFactory = if (pagedList == null || shouldReload || cachedFactory == null) {
            NewsFeedDataSourceFactory(newsFeedRepository,
                    reportRepository,
                    storageRepository,
                    executor,
                    eventBus,
                    schedulers).also { lastDataSourceFactory = it }
        } else {
            cachedFactory
        }

        // Pages of 10 with a first-load hint of 5. With placeholders off, the list size equals the
        // items actually loaded, and the next page is requested once the user is within 10 items
        // of the end.
        val config = PagedList.Config.Builder()
                .setPageSize(10)
                .setInitialLoadSizeHint(5)
                .setEnablePlaceholders(false)
                .setPrefetchDistance(10)
                .build()

        // The cached LiveData is reused unless none exists yet, its factory is unknown, or a reload
        // is requested.
        if (pagedList == null || dataSourceFactory !== cachedFactory) {
            pagedList = createPagedList(dataSourceFactory, config)

            newsFeedRepository.removeObserver(pagedList)
        }

        // switchMap follows whichever data source the factory posted last, so state keeps flowing
        // after an invalidate creates a new source.
        val loadingState = Transformations.switchMap(dataSourceFactory.dataSourceLiveData) { dataSource ->
            dataSource.networkState
        }

        val refreshState = Transformations.switchMap(dataSourceFactory.dataSourceLiveData) { dataSource ->
            dataSource.initialState
        }


        // These actions target the latest data source and do nothing while none has been created
        // yet.
        return Listing(pagedList = pagedList,
                loadingState = loadingState,
                refreshState = refreshState,
                onRefreshState = { dataSourceFactory.dataSourceLiveData.value?.invalidate() },
                onRetryState = { dataSourceFactory.dataSourceLiveData.value?.retry() },
                onCollapseState = { dataSourceFactory.dataSourceLiveData.value?.reset() })
    }

    private fun createPagedList(
            dataSourceFactory: NewsFeedDataSourceFactory, config: PagedList.Config): LiveData<PagedList<NewsFeed>> {
        return LivePagedListBuilder(dataSourceFactory, config)
                .setFetchExecutor(schedulers.executor())
                .build()
    }
}
