package app.topic

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import javax.inject.Inject
import javax.inject.Singleton

/**
 * As a singleton, one provider serves every topic; separate feeds are kept apart only by
 * topicCacheKey in topicsRepository.
 */
@Singleton
class NewsFeedListingProvider @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val reportRepository: ReportLocalRepository,
    private val storageRepository: UserSessionStore,
    private val schedulers: Schedulers,
    private val eventBus: RxEventBus
) {

    private val sourceFactories = mutableMapOf<String, TopicFeedFactory>()

    private fun buildPagedList(
        sourceFactory: TopicFeedFactory,
        config: PagedList.Config
    ): LiveData<PagedList<NewsFeed>> =
        LivePagedListBuilder(sourceFactory, config)
            .setFetchExecutor(schedulers.executor())
            .build()

    private fun refreshStateOf(x: NewsFeedDataSource) = x.afterState

    private fun networkStateOf(x: NewsFeedDataSource) = x.initialState

    private fun pageStateOf(x: NewsFeedDataSource) = x.statusMessage

    /**
     * Requests topic feed considering topicCacheKey and return paged list result [Listing] for news feed
     * Restores Paged Listing from the topics repository if available and requester doesn't enforces to reload
     */
    fun buildListing(
        topics: List<Topic>,
        shouldReload: Boolean = false,
        filterItemSelected: FilterItemSelected? = null,
        topicCacheKey: String,
        filterSource: FilterScreen,
        searchText: String? = null,
        sortOptionSelected: SortSelection? = null
    ): Listing<NewsFeed> {
        // A new factory is built on every call, including calls that return a cached paged list
        // below.
        val newFactory = TopicFeedFactory(
            topics,
            topicsRepository,
            reportRepository,
            eventBus,
            schedulers,
            filterItemSelected,
            storageRepository,
            filterSource,
            searchText,
            sortOptionSelected
        )

        val pagedListConfig: PagedList.Config = PagedList.Config.Builder()
            .setPageSize(20).setPrefetchDistance(5).setEnablePlaceholders(false)
            .setInitialLoadSizeHint(20)
            .build()

        // A stored feed is reused unless none exists for topicCacheKey, its factory is not known,
        // or shouldReload is true; a rebuilt list replaces the stored one under the same key.
        var livePagedList = topicsRepository.getTopicFeed(topicCacheKey)
        if (livePagedList == null || shouldReload || sourceFactories[topicCacheKey] == null) {
            livePagedList = buildPagedList(newFactory, pagedListConfig)
            topicsRepository.saveTopicFeed(topicCacheKey, livePagedList)
            sourceFactories[topicCacheKey] = newFactory
        }
        val sourceFactory = sourceFactories.getValue(topicCacheKey)

        // refreshState follows the later pages (afterState), networkState the first page (initialState).
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData, this::refreshStateOf)
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData, this::networkStateOf)
        val pageState: LiveData<String> =
            Transformations.switchMap(sourceFactory.sourceLiveData, this::pageStateOf)

        // Each action reads the current value of the sourceLiveData of the factory stored for
        // topicCacheKey, and does nothing when that value is null.
        return Listing(
            pagedList = livePagedList,
            initialLoadState = networkState,
            loadMoreState = refreshState,
            totalItemCount = pageState,
            refresh = {
                sourceFactory.sourceLiveData.value?.invalidate()
            },
            retry = {
                sourceFactory.sourceLiveData.value?.retryPending()
            },
            clear = {
                sourceFactory.sourceLiveData.value?.resetPaging()
            }
        )
    }
}
