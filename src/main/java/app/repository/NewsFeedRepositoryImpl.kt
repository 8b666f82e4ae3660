/*
 * Fetches news feed items, saved-search results, media details, embeds and short links from
 * several network services, and maps each reply into domain models or plain values. Search and
 * saved-search calls build a request from the selected filters: a date window, media type ids,
 * sort settings and an optional single provider, then map the reply's item list and total count
 * through the with-count mapper. Three small LRU caches hold paged LiveData lists, each filled by
 * one method and read back by another under the same key. The view-details search path also writes
 * two fields, coverageOffset and pageSize, that hold state between calls.
 */
package app.repository

import androidx.lifecycle.LiveData
import app.mapper.NewsFeedMapper2
import app.mapper.NewsFeedDetailMapper
import app.mapper.NewsFeedItemWithCountMapper
import app.mapper.NewsFeedMapper
import app.schedulers.Schedulers
import app.util.DeviceInfo
import app.util.daysAgoIso
import app.util.daysForFilter
import app.util.formatDate
import app.util.nowIso8601
import app.util.putEntry
import com.dalvitor.mediaportal.data.network.DalvitorWebServices
import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.data.network.PlaylistDalvitorWebServices
import com.dalvitor.mediaportal.data.network.URLShortenerNetworkService
import com.dalvitor.mediaportal.data.network.WebNetworkService
import com.dalvitor.mediaportal.data.network.models.NewsFeedImageUrlResponse
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.request.Compliance
import com.dalvitor.mediaportal.data.network.models.request.ComplianceResponse
import com.dalvitor.mediaportal.data.network.models.request.CoverageNewsFeedRequest
import com.dalvitor.mediaportal.data.network.models.request.MediaDetailListRequest
import com.dalvitor.mediaportal.data.network.models.request.NewsFeedRequest
import com.dalvitor.mediaportal.data.network.models.request.SearchNewsFeedRequest
import com.dalvitor.mediaportal.data.network.models.request.ShortenURLRequest
import com.dalvitor.mediaportal.domain.models.MediaItemWithCount
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.NewsFeedItemWithCount
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import app.domain.repository.NewsFeedRepository
import androidx.paging.PagedList
import io.reactivex.Observable
import io.reactivex.Single
import androidx.collection.LruCache
import javax.inject.Inject

class NewsFeedRepositoryImpl @Inject constructor(
    private val networkService: NetworkService,
    private val webNetworkService: WebNetworkService,
    private val deviceProperties: DeviceInfo,
    private val newsFeedMapper: NewsFeedMapper,
    private val newsFeedWithCountMapper: NewsFeedItemWithCountMapper,
    private val urlShortenerNetworkService: URLShortenerNetworkService,
    private val newsFeedDetailsMapper: NewsFeedDetailMapper,
    private val schedulers: Schedulers,
    private val dalvitorWebServices: DalvitorWebServices,
    private val playlistDalvitorWebServices: PlaylistDalvitorWebServices,
    private val mediaItemDetailsMapper: NewsFeedMapper2
) : NewsFeedRepository {

    /**
     * Written only by the view-details branch of searchNewsFeed, which resets it to 0 before any
     * request reads it.
     */
    private var coverageOffset = 0

    /**
     * Filled by startObserving and read by getSavedSearchFeeds, keyed by saved search id; at most
     * three entries are kept, and the least recently used is evicted first.
     */
    private val newsFeedCache: LruCache<String, LiveData<PagedList<NewsFeed>>> by lazy { LruCache<String, LiveData<PagedList<NewsFeed>>>(3) }
    /**
     * Filled by stopObserving and read by getSavedSearchResults under the same string key; also
     * limited to three entries.
     */
    private val searchTextCache: LruCache<String, LiveData<PagedList<NewsFeed>>> by lazy { LruCache<String, LiveData<PagedList<NewsFeed>>>(3) }
    /**
     * Only ever used with SAVED_CACHE_KEY, so it holds at most one list; filled by removeObserver
     * and read by getNewsFeedLiveData.
     */
    private val savedCache: LruCache<String, LiveData<PagedList<NewsFeed>>> by lazy { LruCache<String, LiveData<PagedList<NewsFeed>>>(3) }

    /**
     * Starts at 20, is recomputed on each view-details search and is read only by that path's
     * plain search request.
     */
    private var pageSize: Int = 20

    override fun startObserving(savedSearchId: String, cacheData: LiveData<PagedList<NewsFeed>>) {
        // Stores the list through putEntry, so a later getSavedSearchFeeds call with the same id
        // can return it while it is still cached.
        newsFeedCache.putEntry(savedSearchId, cacheData)
    }

    override fun getSavedSearchFeeds(savedSearchId: String): LiveData<PagedList<NewsFeed>>? {
        // Returns null when the id was never stored or has been evicted.
        return newsFeedCache.get(savedSearchId)
    }

    override fun getNewsFeedsByIds(
        mediaItemIds: String,
        prospectIds: String,
        provider: Provider?
    ): Observable<List<NewsFeed>> {
        // Holds zero or one provider: empty when provider is null, otherwise just that provider.
        val providers = arrayListOf<Provider>().apply {
            provider?.let { add(it) }
        }
        return networkService.getNewsFeedDetailList(
            MediaDetailListRequest(
                mediaItemIds,
                prospectIds,
                true,
                providers
            )
        ).map(newsFeedMapper::map)
    }

    /**
     * Returns whatever removeObserver last stored, or null if nothing is cached.
     */
    override fun getNewsFeedLiveData(): LiveData<PagedList<NewsFeed>>? {
        return savedCache.get(SAVED_CACHE_KEY)
    }

    override fun searchNewsFeed(
        from: Int,
        searchText: String,
        isViewDetails: Boolean,
        newsFeedIds: String,
        filterItemSelected: FilterItemSelected,
        sortOptionSelected: SortSelection?,
        provider: Provider?
    ): Observable<NewsFeedItemWithCount> {


        // A non-empty saved search id on the coverage tile routes the request to the coverage
        // endpoint instead of the plain search endpoint.
        val savedSearchId = filterItemSelected.coverageFilter.feedTile?.savedSearchID
        val topicsIds = filterItemSelected.topicsFilter.getSelectedTopicIdsString()

        // A tile with its own text is joined to the user's text; for example, "budget" and "tax"
        // become "budget and tax". This combined text reaches only the coverage requests, while
        // plain searches send searchText unchanged.
        val newSearchText = filterItemSelected.coverageFilter.feedTile?.let {
            if (!it.searchText.isNullOrEmpty()) "${it.searchText} and $searchText" else searchText
        } ?: searchText

        // The default window runs from the given number of days ago up to now.
        val days = daysForFilter(filterItemSelected.dateFilter)
        val type =
            filterItemSelected.mediaTypeFilter.getSelectedMediaItemIds(isFeedScreen = false)

        // With no selection, results are ordered by "DeliveryDate".
        val sort = sortOptionSelected?.sortOption?.getRequestValue() ?: "DeliveryDate"
        // An explicit isAsc wins; otherwise the option's default order decides. With no selection
        // at all, the comparison is against null and yields false, which means descending.
        val sortAscending = sortOptionSelected?.isAsc
            ?: (sortOptionSelected?.sortOption?.getDefault() == SortOption.SortOrder.ASCENDING)
        var from_date = daysAgoIso(days)
        var to_date = nowIso8601()

        // A custom date range replaces both ends of the window with the chosen start and end
        // dates, formatted in the ISO-8601 pattern the requests use.
        if (filterItemSelected.dateFilter.filter == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
            from_date =
                filterItemSelected.dateFilter.getDateRange().startDate.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            to_date =
                filterItemSelected.dateFilter.getDateRange().endDate.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        }
        val providers = arrayListOf<Provider>().apply {
            provider?.let {
                add(it)
            }
        }
        // View-details mode fetches from the start of the list so that the items before the
        // caller's position are returned too. The other mode fetches one page of 20 at the
        // caller's offset.
        return if (isViewDetails) {
            coverageOffset = from

            pageSize = 20

            // Load everything up to the current position, rounded down to whole pages of 20
            if (from >= 20L) {
                // For example, from = 45 gives 20 + 45 = 65, then 65 - 5 = 60. A value of from
                // below 20 leaves pageSize at 20.
                pageSize += from
                pageSize -= pageSize % 20
            }

            // The offset is reset to 0 whatever from was, so the request starts at the first item
            // and pageSize alone reaches the caller's position.
            coverageOffset = 0

            if (!savedSearchId.isNullOrEmpty()) {
                // Unlike the plain search below, this coverage request keeps a size of 20 and does
                // not use pageSize.
                val newsFeedRequest =
                    CoverageNewsFeedRequest(
                        size = 20,
                        from = coverageOffset,
                        fromDate = from_date,
                        toDate = to_date,
                        savedSearchId = savedSearchId,
                        newsFeedIds = newsFeedIds,
                        searchText = newSearchText,
                        mediaTypeIds = type,
                        subscribers = providers
                    )
                // Coverage replies carry mediaItems and totalMediaItemCount, which are wrapped
                // into the shared with-count model before mapping.
                networkService.searchFeedsWithCoverage(newsFeedRequest)
                    .map { MediaItemWithCount(list = it.mediaItems, totalCount = it.totalMediaItemCount) }
                    .map(newsFeedWithCountMapper::map)
            } else {
                // Selected topic ids take the place of newsFeedIds when any are selected. Plain
                // search replies carry data and totalCount instead of the coverage field names.
                networkService.searchFeeds(
                    SearchNewsFeedRequest(
                        size = pageSize,
                        from = coverageOffset,
                        fromDate = from_date,
                        toDate = to_date,
                        searchText = searchText,
                        order = sortAscending,
                        newsFeedIds = if (topicsIds.isNotEmpty()) topicsIds else newsFeedIds,
                        orderBy = sort,
                        off_brief_search = filterItemSelected.isOffBriefSearch,
                        mediaTypeIds = type,
                        subscribers = providers
                    )
                )
                    .map { MediaItemWithCount(list = it.data, totalCount = it.totalCount) }
                    .map(newsFeedWithCountMapper::map)
            }

        } else {
            // Same coverage request as in view-details mode, except that it starts at the caller's
            // offset.
            if (!savedSearchId.isNullOrEmpty()) {
                val newsFeedRequest =
                    CoverageNewsFeedRequest(
                        size = 20,
                        from = from,
                        fromDate = from_date,
                        toDate = to_date,
                        savedSearchId = savedSearchId,
                        newsFeedIds = newsFeedIds,
                        searchText = newSearchText,
                        mediaTypeIds = type,
                        subscribers = providers
                    )
                networkService.searchFeedsWithCoverage(newsFeedRequest)
                    .map { MediaItemWithCount(it.mediaItems, it.totalMediaItemCount) }
                    .map(newsFeedWithCountMapper::map)
            } else {
                // Here `size` is a fixed page of 20, while `from` is the
                // caller's position.
                networkService.searchFeeds(
                    SearchNewsFeedRequest(
                        size = 20,
                        from = from,
                        fromDate = from_date,
                        toDate = to_date,
                        searchText = searchText,
                        order = sortAscending,
                        newsFeedIds = if (topicsIds.isNotEmpty()) topicsIds else newsFeedIds,
                        orderBy = sort,
                        off_brief_search = filterItemSelected.isOffBriefSearch,
                        mediaTypeIds = type,
                        subscribers = providers
                    )
                )
                    .map { MediaItemWithCount(list = it.data, totalCount = it.totalCount) }
                    .map(newsFeedWithCountMapper::map)
            }

        }

    }

    override fun stopObserving(savedSearchId: String, cacheData: LiveData<PagedList<NewsFeed>>) {
        // Stores into the same cache that getSavedSearchResults reads, under the key given here.
        searchTextCache.putEntry(savedSearchId, cacheData)
    }

    override fun getTopicNewsFeed(
        topicIds: String?,
        mediaItemId: Int,
        subscriptions: String
    ): Single<NewsFeed> {
        return dalvitorWebServices.getMediaItemDetails(topicIds, mediaItemId = mediaItemId, subscriptions = subscriptions)
            .flatMap {
                // A success flag that is false or null both become an error, so the mapper only
                // ever receives data from a successful reply.
                return@flatMap if (it.success == true) {
                    Single.just(mediaItemDetailsMapper.map(it.data))
                } else {
                    Single.error(Throwable("Request Error"))
                }
            }
    }

    override fun getNewsFeedImageUrl(
        hyperLink: String,
        thumbnail: Int,
        summaryID: String
    ): Single<NewsFeedImageUrlResponse> {
        // Passes the reply through unchanged; the identity map adds no transformation.
        return networkService.getNewsFeedImageUrl(hyperLink, thumbnail, summaryID)
            .map { it }
    }

    override fun getSEAMedia(prospectId: Long): Single<String> {
        return dalvitorWebServices.getSEAMedia(prospectId).flatMap {
            // Emits the url only when it is non-null and non-empty; a missing or blank url fails
            // the Single.
            return@flatMap if (it.url.isNullOrEmpty().not()) {
                Single.just(it.url)
            } else {
                Single.error(Throwable("Request Error"))
            }
        }
    }

    override fun getSavedSearchResults(savedSearchText: String): LiveData<PagedList<NewsFeed>>? {
        // Null when nothing was stored under this text or the entry was evicted.
        return searchTextCache.get(savedSearchText)
    }

    override fun getSortOptions(): List<SortOption> {
        // Returns twelve options in a fixed display order.
        return arrayListOf<SortOption>().apply {
            // DATE is marked selected before it is added, so date sorting shows as the chosen
            // option; the other entries' flags are not touched here.
            add(SortOption.DATE.apply { isSelected = true })
            add(SortOption.MEDIA_TYPE)
            add(SortOption.MEDIA_OUTLET)
            add(SortOption.SENTIMENT)
            add(SortOption.SECTION_PROGRAM)
            add(SortOption.MEDIA_CONTACT)
            add(SortOption.LOCATION)
            add(SortOption.REGION)
            add(SortOption.MARKET)
            add(SortOption.SIZE_DURATION)
            add(SortOption.PAGE_NUMBER)
            add(SortOption.WORD_COUNT)
        }
    }

    override fun getProxiedUrl(proxy: String, url: String): Single<String> {
        // The embed is requested as wide as the device's content area. Only the `html` field of the
        // reply is returned.
        return networkService.getSocialNetworkEmbed(proxy, url, deviceProperties.contentWidthDp)
            .map { it.html }
    }

    /**
     * Loads one page of 20 items of a saved search at the caller's offset.
     */
    override fun searchSavedSearch(
        from: Int,
        savedSearchId: String,
        filterItemSelected: FilterItemSelected?,
        provider: Provider?
    ): Observable<NewsFeedItemWithCount> {
        // With no filter, the window is the last 90 days and the media type ids are empty.
        var from_date = daysAgoIso(90)
        var to_date = nowIso8601()

        val type = if (filterItemSelected != null) {
            // Uses the feed-screen date and media type filters, not the search-screen ones that
            // searchNewsFeed reads.
            from_date = daysAgoIso(daysForFilter(filterItemSelected.feedsDateFilter))

            if (filterItemSelected.feedsDateFilter.filter == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
                from_date =
                    filterItemSelected.feedsDateFilter.getDateRange().startDate.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                to_date =
                    filterItemSelected.feedsDateFilter.getDateRange().endDate.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            }

            filterItemSelected.feedsMediaTypeFilter.getSelectedMediaItemIds(isFeedScreen = true)
        } else {
            ""
        }
        val providers = arrayListOf<Provider>().apply {
            provider?.let { add(it) }
        }
        // The reply's mediaItems and totalMediaItemCount go through the same with-count mapping as
        // searchNewsFeed.
        return networkService.getNewsFeed(
            newsFeedRequest = NewsFeedRequest(
                size = 20,
                from = from,
                fromDate = from_date,
                toDate = to_date,
                savedSearchId = savedSearchId,
                mediaTypeIds = type,
                subscribers = providers
            )
        ).map { MediaItemWithCount(it.mediaItems, it.totalMediaItemCount) }
            .map(newsFeedWithCountMapper::map)
    }

    override fun getMediaUrl(url: String): Single<String> {
        // The shortening call is subscribed on the single scheduler, and only the short URL string
        // from the reply is emitted.
        return urlShortenerNetworkService.shortenURL(ShortenURLRequest(url))
            .subscribeOn(schedulers.single())
            .map { it.shortURL }
    }

    override fun logMediaItemCompliance(complianceList: List<Compliance>): Single<ComplianceResponse> {
        // The compliance entries are sent as given, and the reply is passed through unchanged.
        return webNetworkService.logMediaItemCompliance(complianceList).map { it }
    }

    override fun removeObserver(cacheData: LiveData<PagedList<NewsFeed>>) {
        // Overwrites whatever list was stored before, since the key never changes.
        savedCache.putEntry(SAVED_CACHE_KEY, cacheData)
    }

    /**
     * Reports how many items the saved search matched in the last day, without fetching any items.
     */
    override fun getSavedSearchKeys(
        savedSearchId: String,
        filterItemSelected: FilterItemSelected?,
        provider: Provider?
    ): Observable<String> {

        // The window is fixed to the last day and ignores any date filter; only the media type
        // filter is applied.
        val from_date = daysAgoIso(1)
        val to_date = nowIso8601()

        val type = if (filterItemSelected != null) {
            filterItemSelected.feedsMediaTypeFilter.getSelectedMediaItemIds(isFeedScreen = true)
        } else {
            ""
        }

        val providers = arrayListOf<Provider>().apply {
            provider?.let { add(it) }
        }

        // Size 0 and offset 0 request no items, so only totalMediaItemCount from the reply is
        // emitted.
        return networkService.getNewsFeed(
            NewsFeedRequest(
                size = 0,
                from = 0,
                fromDate = from_date,
                toDate = to_date,
                savedSearchId = savedSearchId,
                mediaTypeIds = type,
                subscribers = providers
            )
        ).map { it.totalMediaItemCount }
    }

    companion object {
        /**
         * The single key that removeObserver writes under and getNewsFeedLiveData reads from.
         */
        private const val SAVED_CACHE_KEY = "SAVED"
    }

}
