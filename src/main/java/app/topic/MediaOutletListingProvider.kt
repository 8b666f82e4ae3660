package app.topic

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.MediaOutletsListing
import app.schedulers.Schedulers
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicRepository
import app.util.RxEventBus
import javax.inject.Inject

class MediaOutletListingProvider @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val reportRepository: ReportLocalRepository,
    private val schedulers: Schedulers,
    private val eventBus: RxEventBus
) {
    private fun buildPagedList(
        sourceFactory: MediaOutletDataSourceFactory,
        config: PagedList.Config
    ): LiveData<PagedList<MediaOutlet>> {
        // Page fetches run on the executor from schedulers.
        val builder = LivePagedListBuilder(sourceFactory, config)
            .setFetchExecutor(schedulers.executor()) // To Pass custom pool of Executors
        return builder.build()
    }

    private fun loadMoreStateOf(dataSource: MediaOutletDataSource) = dataSource.afterLoadState
    private fun initialLoadStateOf(dataSource: MediaOutletDataSource) = dataSource.initialLoadState

    /**
     * Returns the cached media outlet list unless none exists or shouldReload is true, together
     * with its load states and actions.
     */
    fun listMediaOutlets(
        type: String,
        searchText: String,
        shouldReload: Boolean,
        selectedMediaOutlets: List<MediaOutlet>
    ): MediaOutletsListing<MediaOutlet> {
        val sourceFactory = MediaOutletDataSourceFactory(type, searchText, topicsRepository, eventBus, schedulers, selectedMediaOutlets)

        // With placeholders off, the list only holds loaded items. The next 10-item page is
        // requested when the user is within 5 items of the end.
        val config = PagedList.Config.Builder()
            .setPageSize(10)               // The number of items to load
            .setInitialLoadSizeHint(10)         // The number of items to load initially
            .setPrefetchDistance(5)             // When to start loading more data before reaching the end
            .setEnablePlaceholders(false)
            .build()

        // Get the cached live paged list
        var livePagedList = topicsRepository.getMediaOutletLiveData()

        // The data sources behind the list: those of the new factory, or those of the cached list
        val dataSources: LiveData<MediaOutletDataSource> =
            if (livePagedList == null || shouldReload) sourceFactory.dataSource
            else Transformations.map(livePagedList) { it.dataSource as MediaOutletDataSource }

        // If none is cached or a reload is forced
        if (livePagedList == null || shouldReload) {
            livePagedList = buildPagedList(sourceFactory, config)

            // Cache the newly built list
            topicsRepository.saveMediaOutlets(livePagedList)
        }

        // switchMap follows the latest data source emitted and drops the state of
        // earlier ones.
        val refreshState = Transformations.switchMap(dataSources, ::initialLoadStateOf)
        val paginationState = Transformations.switchMap(dataSources, ::loadMoreStateOf)

        // Each action targets the current data source and does nothing until one has been created.
        return MediaOutletsListing(
            livePagedList,
            refreshState,
            paginationState,
            { dataSources.value?.invalidate() },
            // when the retry is pressed, we trigger a manual retry on the data source.
            { dataSources.value?.retry() },
            { dataSources.value?.reset() }
        )
    }
}
