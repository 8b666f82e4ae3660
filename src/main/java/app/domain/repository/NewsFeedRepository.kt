package app.domain.repository

import androidx.lifecycle.LiveData
import com.dalvitor.mediaportal.data.network.models.NewsFeedImageUrlResponse
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.request.Compliance
import com.dalvitor.mediaportal.data.network.models.request.ComplianceResponse
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.NewsFeedItemWithCount
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import io.reactivex.Observable
import io.reactivex.Single
import androidx.paging.PagedList

/**
 * Results arrive in several forms: Observable for searches, Single for one-off lookups,
 * LiveData<PagedList<NewsFeed>> for saved-search state, and a plain synchronous list for
 * getSortOptions. searchNewsFeed declares defaults for isViewDetails (false) and
 * sortOptionSelected (null). In Kotlin, an override cannot restate default values, so calls
 * through this interface always use these defaults. Because the defaulted parameters sit between
 * required ones, callers that skip them must pass newsFeedIds, filterItemSelected and provider by
 * name. The from argument is the pagination start, so it advances between pages of a search.
 * startObserving and stopObserving take a key together with the LiveData, but removeObserver takes
 * only the LiveData.
 */
interface NewsFeedRepository {

    /**
     * This will send search query and parameters and get news feed items
     *
     * @param from : start of search to handle pagination
     * @param searchText : search query
     * @param isViewDetails : view detail flag
     * @param newsFeedIds : news feed ids
     * @param filterItemSelected : selected filter option
     * @param sortOptionSelected : selected sort option
     * @param provider : provider
     * @return This will return news feed item object
     */
    fun searchNewsFeed(
        from: Int,
        searchText: String,
        isViewDetails: Boolean = false,
        newsFeedIds: String,
        filterItemSelected: FilterItemSelected,
        sortOptionSelected: SortSelection? = null,
        provider: Provider?
    ): Observable<NewsFeedItemWithCount>

    /**
     * This will get news feeds for the given media item ids
     *
     * @param mediaItemIds : media item ids
     * @param prospectId : prospect id
     * @param provider : provider
     * @return This will return list of news feeds
     */
    fun getNewsFeedsByIds(
        mediaItemIds: String,
        prospectId: String,
        provider: Provider?
    ): Observable<List<NewsFeed>>

    /**
     * This will send topicIds and get news feed item
     *
     * @param topicIds : topic ids
     * @param mediaItemId : media item id
     * @param subscriptions : subscriptions
     * @return This will return single object of news feed
     */
    fun getTopicNewsFeed(
        topicIds: String?,
        mediaItemId: Int,
        subscriptions: String
    ): Single<NewsFeed>


    /**
     * This will get SEA media
     *
     * @param prospectId : prospect id
     * @return This will return seaMedia
     */
    fun getSEAMedia(
        prospectId: Long
    ): Single<String>

    /**
     * This will get news feed image url
     *
     * @param hyperLink : hyperlink url
     * @param thumbnail : thumbnail
     * @param summaryID : summary id
     * @return This will return NewsFeedImageUrlResponse object
     */
    fun getNewsFeedImageUrl(
        hyperLink: String,
        thumbnail: Int,
        summaryID: String
    ): Single<NewsFeedImageUrlResponse>

    /**
     * This will get text from server
     *
     * @param url : url from which text has to be get
     * @return This will return the text
     */
    fun getMediaUrl(
        url: String
    ): Single<String>

    /**
     * This will send log compliance data
     *
     * @param complianceList : compliance list
     * @return This will return ComplianceResponse object
     */
    fun logMediaItemCompliance(
        complianceList: List<Compliance>
    ): Single<ComplianceResponse>

    /**
     * This will get news feed data live data resource variable
     *
     * @return This will return NewsFeed object live data
     */
    fun getNewsFeedLiveData(): LiveData<PagedList<NewsFeed>>?

    /**
     * This will start observing news feed live data resource variable
     *
     * @param key : key to start observing
     * @param liveData : live data object
     */
    fun startObserving(
        key: String,
        liveData: LiveData<PagedList<NewsFeed>>
    )

    /**
     * This will stop observing news feed live data resource variable
     *
     * @param key : key to stop observing
     * @param liveData : live data object
     */
    fun stopObserving(
        key: String,
        liveData: LiveData<PagedList<NewsFeed>>
    )

    /**
     * This will remove observer of news feed live data resource variable
     *
     * @param liveData : live data object
     */
    fun removeObserver(
        liveData: LiveData<PagedList<NewsFeed>>
    )

    /**
     * This will get saved search results
     *
     * @param savedSearchId : saved search id
     * @return This will return NewsFeed object live data
     */
    fun getSavedSearchResults(
        savedSearchId: String
    ): LiveData<PagedList<NewsFeed>>?

    /**
     * This will send saved search and parameters and get news feed items
     *
     * @param from : start of search to handle pagination
     * @param savedSearchId : saved search id
     * @param filterItemSelected : selected filter option
     * @param provider : provider
     * @return This will return news feed item object
     */
    fun searchSavedSearch(
        from: Int,
        savedSearchId: String,
        filterItemSelected: FilterItemSelected?,
        provider: Provider?
    ): Observable<NewsFeedItemWithCount>

    /**
     * This will get key words of a feed
     *
     * @param savedSearchId : saved search id
     * @param filterItemSelected : selected filter option
     * @param provider : provider
     * @return This will return the key words
     */
    fun getSavedSearchKeys(
        savedSearchId: String,
        filterItemSelected: FilterItemSelected?,
        provider: Provider?
    ): Observable<String>

    /**
     * This will get single saved search feeds
     *
     * @param savedSearchId : saved search id
     * @return This will return NewsFeed object live data
     */
    fun getSavedSearchFeeds(
        savedSearchId: String
    ): LiveData<PagedList<NewsFeed>>?

    /**
     * This will priovide sort options list
     *
     *
     * @return This will return list of sort options
     */
    fun getSortOptions(): List<SortOption>

    /**
     * Takes the proxy and the target url as two separate strings and yields the resulting string
     * once through Single.
     */
    fun getProxiedUrl(proxy: String, url: String): Single<String>
}
