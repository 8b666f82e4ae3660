/*
 * Answers topic queries by calling three network services and mapping their responses into domain
 * models, and returns the work as Rx streams for the callers to schedule. Values the screens read
 * back synchronously are held in memory, so the repository being a singleton is what lets them
 * outlive any one screen. Some of these are topics, topic order, create-topic filters and paged
 * feed, outlet and contact lists. The cached values are never filled from the network here:
 * callers store them with the save methods. clearTopicCache drops only the topic-related ones.
 * Feed pages and feed counts share feedsRequest, which turns the selected filters of a screen into
 * one request.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import app.domain.repository.TopicRepository
import app.mapper.LocationGroupMapper
import app.mapper.TopicGroupMapper2
import app.mapper.TopicMapper
import app.mapper.TopicMediaItemMapper
import app.topiccreate.TopicCreateViewModel
import app.util.daysAgoIso
import app.util.daysForFilter
import app.util.formatDate
import app.util.nowIso8601
import com.dalvitor.mediaportal.data.network.DalvitorWebServices
import com.dalvitor.mediaportal.data.network.TopicsNetworkService
import com.dalvitor.mediaportal.data.network.WebNetworkService
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.data.network.models.GetContactsResponse
import com.dalvitor.mediaportal.data.network.models.GetMediaOutletsResponse
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.MoveTopicToGroupResponse
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.TopicCreateResponse
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicNotificationResponse
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.data.network.models.request.AddMediaItemToTopicRequest
import com.dalvitor.mediaportal.data.network.models.request.CreateTopicGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.DeleteGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.GetTopicsGroupsCountRequest
import com.dalvitor.mediaportal.data.network.models.request.MoveTopicToGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.RemoveViewerSharedTopicRequest
import com.dalvitor.mediaportal.data.network.models.request.RenameGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicCreateRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicFeedsRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicNotificationRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicUpdateRequest
import com.dalvitor.mediaportal.data.network.models.request.ValidateKeywordRequest
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.InternalUser
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.NewsFeedItemWithCount
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicAlert
import com.dalvitor.mediaportal.domain.models.TopicEmailNotificationSettings
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicMediaItemWithCount
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Topics over TopicsNetworkService, DalvitorWebServices and WebNetworkService. What the interface
 * reads synchronously (cached topics, topic order, create-topic filters, paged lists) is kept here
 * for the life of the process.
 */
@Singleton
class TopicRepositoryImpl @Inject constructor(
    private val topicsNetworkService: TopicsNetworkService,
    private val dalvitorWebServices: DalvitorWebServices,
    private val webNetworkService: WebNetworkService,
    private val topicMapper: TopicMapper,
    private val topicGroupMapper: TopicGroupMapper2,
    private val topicMediaItemMapper: TopicMediaItemMapper,
    private val locationGroupMapper: LocationGroupMapper
) : TopicRepository {

    /**
     * Stays empty until saveTopics is called; getTopics does not fill it.
     */
    private var cachedTopics: List<Topic> = emptyList()
    private var topicOrder: List<TopicOrderData> = emptyList()
    private var filters = ArrayList<TopicCreateViewModel.FilterListModel>()
    /**
     * One paged feed per topic id; saving again for the same id replaces the earlier one.
     */
    private val topicFeeds = mutableMapOf<String, LiveData<PagedList<NewsFeed>>>()
    /**
     * Empty LiveData that never emits until saveMediaOutlets replaces it; the same holds for
     * contacts and saveContact.
     */
    private var mediaOutlets: LiveData<PagedList<MediaOutlet>> = MutableLiveData()
    private var contacts: LiveData<PagedList<Contact>> = MutableLiveData()

    /**
     * Asks for up to ALL_TOPICS (1000) topics starting at offset 0, ordered by topicName, in one
     * call; any topics past that count are not fetched.
     */
    override fun getTopics(): Observable<List<Topic>> =
        topicsNetworkService.getTopicList(0, ALL_TOPICS, "topicName", true)
            .map { response -> response.topicList.map(topicMapper::map) }

    /**
     * Returns whatever saveTopics last stored, or an empty list before that and after
     * clearTopicCache.
     */
    override fun getCachedTopics(): List<Topic> = cachedTopics

    override fun saveTopics(list: List<Topic>) {
        cachedTopics = list
    }

    override fun createTopicGroup(createTopicGroupRequest: CreateTopicGroupRequest): Single<TopicGroup> =
        dalvitorWebServices.createTopicGroup(createTopicGroupRequest).map { topicGroupMapper.map(it.data) }

    override fun getTopicsEnabledPushNotification(): Single<List<TopicPushNotification>> =
        topicsNetworkService.getTopicsEnabledPushNotification()

    /**
     * Loads PAGE_SIZE (20) items starting at offset from; a null filter selection becomes a
     * default FilterItemSelected, so the request always has filters to read.
     */
    override fun getTopicsFeeds(
        from: Int, topics: List<Topic>, filterItemSelected: FilterItemSelected?, provider: Provider?, lastSearchAfterItem: String?,
        filterSource: FilterScreen, searchText: String?, sortOptionSelected: SortSelection?
    ): Observable<NewsFeedItemWithCount> =
        topicsNetworkService.getTopicFeeds(feedsRequest(from, PAGE_SIZE, topics, filterItemSelected ?: FilterItemSelected(), provider, filterSource, lastSearchAfterItem, searchText, sortOptionSelected))
            .map { topicMediaItemMapper.map(TopicMediaItemWithCount(it.data.mediaItems, it.data.totalMediaItems)) }

    /**
     * Uses a page size of 0 because only totalMediaItems is read; isAllTopics picks the feeds
     * screen's filters, otherwise the topic feeds screen's. The search-after value is left at its
     * default "".
     */
    override fun getTopicsCount(topics: List<Topic>, filterItemSelected: FilterItemSelected?, provider: Provider?, isAllTopics: Boolean): Observable<Int> {
        val screen = if (isAllTopics) FilterScreen.FEEDS_SCREEN else FilterScreen.TOPIC_FEEDS_SCREEN
        return topicsNetworkService.getTopicFeeds(feedsRequest(0, 0, topics, filterItemSelected ?: FilterItemSelected(), provider, screen))
            .map { it.data.totalMediaItems }
    }

    /**
     * One page of the topics' coverage: the date window and media types of the screen's filters
     * (topic feeds, feeds or find), the more-filters selections and the chosen sort.
     */
    private fun feedsRequest(
        from: Int, pageSize: Int, topics: List<Topic>, selected: FilterItemSelected, provider: Provider?, screen: FilterScreen,
        searchAfter: String? = "", searchText: String? = null, sort: SortSelection? = null
    ): TopicFeedsRequest {
        // The when covers the three screens, so each screen reads its own date and media-type
        // selection and a change on one screen does not alter another's request.
        val (dateFilter, mediaTypeFilter) = when (screen) {
            FilterScreen.TOPIC_FEEDS_SCREEN -> selected.feedsDateFilter to selected.feedsMediaTypeFilter
            FilterScreen.FEEDS_SCREEN -> selected.feedScreenDateFilter to selected.feedScreenMediaTypeFilter
            FilterScreen.FIND_SCREEN -> selected.dateFilter to selected.mediaTypeFilter
        }
        // By default the window ends now and starts the number of days the date filter maps to, so
        // a filter worth 7 days starts 7 days before now.
        var fromDate = daysAgoIso(daysForFilter(dateFilter))
        var toDate = nowIso8601()
        // A custom range replaces both ends with its own start and end dates, formatted with
        // ISO_FORMAT.
        if (dateFilter.filter == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
            fromDate = dateFilter.getDateRange().startDate.formatDate(ISO_FORMAT)
            toDate = dateFilter.getDateRange().endDate.formatDate(ISO_FORMAT)
        }
        // With no sort chosen the feed is sorted by date. The direction is the explicit choice
        // when given, else the option's default direction.
        val sortOption = sort?.sortOption ?: SortOption.DATE
        return TopicFeedsRequest(
            fromDate = fromDate,
            toDate = toDate,
            from = from,
            pageSize = pageSize,
            order = sort?.isAsc ?: (sortOption.getDefault() == SortOption.SortOrder.ASCENDING),
            sortBy = sortOption.getRequestValue(true),
            topics = topics,
            mediaTypeIdList = mediaTypeFilter.getSelectedMediaItemIds(isFeedScreen = screen != FilterScreen.FIND_SCREEN, isAllTopics = screen == FilterScreen.FEEDS_SCREEN),
            topicIds = topics.joinToString(",") { it.topicId.toString() },
            subscribers = listOfNotNull(provider),
            searchAfter = searchAfter,
            searchText = searchText,
            offBriefSearch = selected.isOffBriefSearch
        ).apply {
            // Each more-filters list is sent as comma-joined ids, such as "a,b", or null when
            // nothing is selected, so an empty selection sends no filter instead of "".
            authorIdList = selected.selectedContacts.joinToString(",") { it.contactId }.ifEmpty { null }
            sourceIdList = selected.selectedMediaOutlets.joinToString(",") { it.id }.ifEmpty { null }
            sentimentTypes = selected.selectedSentiments.joinToString(",") { it.apiValue }.ifEmpty { null }
            stateTextList = selected.selectedLocations.joinToString(",") { it.state }.ifEmpty { null }
        }
    }

    /**
     * Keeps the paged list alive across screens until clearTopicCache.
     */
    override fun saveTopicFeed(topicId: String, newsFeed: LiveData<PagedList<NewsFeed>>) {
        topicFeeds[topicId] = newsFeed
    }

    /**
     * An unknown id gets a new empty LiveData that is not stored, so later saves for that id are
     * not seen through it.
     */
    override fun getTopicFeed(topicId: String): LiveData<PagedList<NewsFeed>> = topicFeeds[topicId] ?: MutableLiveData()

    /**
     * Hands out the stored list itself, so changes made by the caller change what later calls
     * return.
     */
    override fun getFilters(): ArrayList<TopicCreateViewModel.FilterListModel> = filters

    override fun getBriefFilters(): Single<List<Brief>> = topicsNetworkService.getBriefFilters().map { it.data }

    /**
     * Builds a new list on each call, so callers may change it freely.
     */
    override fun getSentiments(): ArrayList<Sentiment> = ArrayList(Sentiment.getSentiments())

    override fun saveFilters(filterItems: List<TopicCreateViewModel.FilterListModel>) {
        // Copies the given items, so later changes to the caller's list do not reach the stored
        // filters.
        filters = ArrayList(filterItems)
    }

    override fun createTopic(topicCreateRequest: TopicCreateRequest): Single<TopicCreateResponse> =
        topicsNetworkService.createTopic(topicCreateRequest)

    override fun getTopicDetails(topicIds: String): Observable<List<TopicDetail>> =
        topicsNetworkService.getTopicDetails(topicIds).map { it.data.topicsDetails }

    /**
     * A null data list gives an empty result instead of an error.
     */
    override fun getInternalUsers(): Single<ArrayList<InternalUser>> =
        dalvitorWebServices.getInternalUsers().map { response ->
            response.data.orEmpty().mapTo(ArrayList()) { InternalUser(it.displayName, it.email, it.userId) }
        }

    override fun getMediaOutlets(type: String, searchText: String, searchAfter: String?): Observable<GetMediaOutletsResponse.GetMediaOutletsResponseData> =
        dalvitorWebServices.getMediaOutlets(type, searchText, searchAfter = searchAfter).map { it.data }

    override fun getContacts(type: String, searchText: String, searchAfter: String?): Observable<GetContactsResponse.GetContactsResponseData> =
        dalvitorWebServices.getContacts(type, searchText, searchAfter = searchAfter).map { it.data }

    override fun disableTopicNotification(savedSearchId: String, tokenId: String): Single<TopicNotificationResponse> =
        topicsNetworkService.disableTopicNotification(savedSearchId, tokenId)

    override fun updateTopicNotification(topicNotificationRequest: TopicNotificationRequest): Single<TopicNotificationResponse> =
        topicsNetworkService.updateTopicPushNotification(topicNotificationRequest)

    /**
     * Emits the server's success flag; a false flag still arrives as a normal value, not as an
     * error.
     */
    override fun deleteTopic(topicId: String): Single<Boolean> = topicsNetworkService.deleteTopic(topicId).map { it.success }

    override fun saveMediaOutlets(mediaOutlets: LiveData<PagedList<MediaOutlet>>) {
        this.mediaOutlets = mediaOutlets
    }

    override fun addMediaItemToTopic(addMediaItemToTopicRequest: AddMediaItemToTopicRequest): Single<Boolean> =
        topicsNetworkService.addMediaItemsToTopic(addMediaItemToTopicRequest).map { it.success }

    override fun getPreviousActivity(): Single<PreviousActivity> =
        dalvitorWebServices.getPreviousActivity().map { PreviousActivity(it.previous_activity) }

    override fun getActiveNotifications(): Single<List<TopicAlert>> =
        dalvitorWebServices.getActiveNotifications().map { it.data.allAlerts }

    override fun getTopicGroups(): Observable<List<TopicGroup>> =
        dalvitorWebServices.getTopicGroups().map { it.topicGroupsResponse.map(topicGroupMapper::map) }

    /**
     * Topic and group counts are merged into one map; on a shared key the group count wins, as the
     * right-hand map of a plus does.
     */
    override fun getTopicCounts(topicIds: List<Int>, topicGroupIds: List<Int>?): Single<Map<String, Int>> =
        webNetworkService.getTopicGroupsCount(GetTopicsGroupsCountRequest(topicIds, topicGroupIds))
            .map { it.data.topicCountData + it.data.topicGroupCountData }

    override fun enableTopicEmailNotification(emailNotification: EmailNotificationGetDetailResponse.EmailNotification): Single<Boolean> =
        dalvitorWebServices.enableTopicEmailNotification(emailNotification).map { it.success }

    /**
     * Emits the name the server returns for the first renamed group, or the requested name when
     * the response carries none.
     */
    override fun updateTopicGroup(topicGroupToUpdate: TopicGroup): Single<String> =
        dalvitorWebServices.renameTopicGroup(RenameGroupRequest(topicGroupToUpdate.name, topicGroupToUpdate.id))
            .map { it.data?.firstOrNull()?.groupName ?: topicGroupToUpdate.name }

    override fun saveTopicOrder(topicOrders: List<TopicOrderData>) {
        topicOrder = topicOrders
    }

    override fun getTopicOrder(): List<TopicOrderData> = topicOrder

    override fun getDeliveryUsers(): Single<List<DeliveryUser>> = topicsNetworkService.getUserList().map { it.userList }

    override fun moveTopicToGroup(topicId: Int, topicGroupId: Int): Single<MoveTopicToGroupResponse> =
        dalvitorWebServices.moveTopicToGroup(MoveTopicToGroupRequest(topicId, topicGroupId))

    override fun getTopicEmailNotificationSettings(): Single<List<TopicEmailNotificationSettings>> =
        webNetworkService.getTopicEmailNotificationsSettings().map { it.data }

    override fun getMediaOutletLiveData(): LiveData<PagedList<MediaOutlet>> = mediaOutlets

    override fun saveContact(contact: LiveData<PagedList<Contact>>) {
        contacts = contact
    }

    override fun getContact(): LiveData<PagedList<Contact>> = contacts

    /**
     * Only completion or failure is passed on; the response body is dropped.
     */
    override fun deleteTopicGroup(topicGroupId: Int): Completable =
        dalvitorWebServices.deleteTopicGroup(DeleteGroupRequest(topicGroupId = topicGroupId)).ignoreElement()

    override fun getEmailNotificationDetail(topicId: String): Single<EmailNotificationGetDetailResponse> =
        dalvitorWebServices.getTopicEmailNotificationDetail(topicId)

    /**
     * The server's message for a keyword it rejects; empty when the keyword is valid.
     */
    override fun getSearchSuggestions(keyword: String): Single<String> =
        topicsNetworkService.validateKeyword(ValidateKeywordRequest(keyword))
            .map { if (it.data?.valid == false) it.data.message else "" }

    /**
     * Clears topics, order and feeds only; filters, media outlets and contacts stay as they were.
     */
    override fun clearTopicCache() {
        cachedTopics = emptyList()
        topicOrder = emptyList()
        topicFeeds.clear()
    }

    override fun updateTopic(topicUpdateRequest: TopicUpdateRequest): Single<Boolean> =
        topicsNetworkService.updateTopic(topicUpdateRequest).map { it.success }

    override fun getTopicLocations(): Single<Map<String, List<Location>>> =
        topicsNetworkService.getLocations().map { locationGroupMapper.map(it.data) }

    /**
     * topicId must be numeric text, since toInt throws NumberFormatException otherwise.
     */
    override fun removeUserFromTopic(topicId: String, userId: String): Single<Boolean> =
        topicsNetworkService.removeViewerInTopic(RemoveViewerSharedTopicRequest(topicId.toInt())).map { it.success }

    companion object {
        /**
         * Page size of every feed page request.
         */
        private const val PAGE_SIZE = 20
        /**
         * Upper bound on the topics fetched by getTopics.
         */
        private const val ALL_TOPICS = 1000
        /**
         * Format for the custom date range ends, with a literal Z suffix and milliseconds.
         */
        private const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
