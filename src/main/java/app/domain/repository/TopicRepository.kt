/*
 * Declares the topic data contract used by the app: topics and topic groups, news feeds, filters,
 * notification settings, media outlets, contacts and counts. Most methods return RxJava
 * Observable, Single or Completable types, so work happens when a caller subscribes. A few calls
 * are plain synchronous reads and writes of cached lists. Several pairs store and hand back
 * LiveData paged lists, so screens can share one paged source.
 */
package app.domain.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.topiccreate.TopicCreateViewModel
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
import com.dalvitor.mediaportal.data.network.models.request.TopicCreateRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicNotificationRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicUpdateRequest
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
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface TopicRepository {
    /**
     * An Observable can emit more than one list over its lifetime, whereas getCachedTopics returns
     * at once on the caller's thread with no Rx scheduling.
     */
    fun getTopics(): Observable<List<Topic>>
    fun getCachedTopics(): List<Topic>
    /**
     * This call is synchronous and returns nothing, so the caller gets no completion signal or
     * error stream.
     */
    fun saveTopics(list: List<Topic>)
    fun createTopicGroup(createTopicGroupRequest: CreateTopicGroupRequest): Single<TopicGroup>

    fun getTopicsEnabledPushNotification(): Single<List<TopicPushNotification>>

    /**
     * from and lastSearchAfterItem both steer which slice of results is asked for. Leaving
     * lastSearchAfterItem out passes an empty string, not null, while searchText and
     * sortOptionSelected default to null. Only filterSource has no default among the
     * nullable-looking options.
     */
    fun getTopicsFeeds(
        from: Int, topics: List<Topic>, filterItemSelected: FilterItemSelected?, provider: Provider?, lastSearchAfterItem: String? = "",
        filterSource: FilterScreen, searchText : String? = null, sortOptionSelected:SortSelection? = null
    ): Observable<NewsFeedItemWithCount>

    /**
     * This pairs with getTopicFeed, keyed by topicId, so a paged feed built once can be looked up
     * again. The getter's return type is non-null for any id.
     */
    fun saveTopicFeed(topicId: String, newsFeed: LiveData<PagedList<NewsFeed>>)
    fun getTopicFeed(topicId: String): LiveData<PagedList<NewsFeed>>

    /**
     * This returns a mutable ArrayList synchronously. saveFilters takes the same model type back
     * as a read-only List.
     */
    fun getFilters(): ArrayList<TopicCreateViewModel.FilterListModel>
    fun getBriefFilters(): Single<List<Brief>>

    fun getSentiments(): ArrayList<Sentiment>
    fun saveFilters(filterItems: List<TopicCreateViewModel.FilterListModel>)

    fun createTopic(topicCreateRequest: TopicCreateRequest): Single<TopicCreateResponse>

    fun getTopicDetails(topicIds: String): Observable<List<TopicDetail>>

    fun getInternalUsers(): Single<ArrayList<InternalUser>>

    /**
     * This shares its parameter shape with getContacts below: a required type, a search text that
     * defaults to empty, and a searchAfter that defaults to null.
     */
    fun getMediaOutlets(
        type: String,
        searchText: String = "",
        searchAfter: String? = null
    ): Observable<GetMediaOutletsResponse.GetMediaOutletsResponseData>

    fun getContacts(
        type: String,
        searchText: String = "",
        searchAfter: String? = null
    ): Observable<GetContactsResponse.GetContactsResponseData>

    /**
     * This takes both the saved search id and a token id, unlike updateTopicNotification, which
     * takes a single request object.
     */
    fun disableTopicNotification(savedSearchId: String, tokenId: String): Single<TopicNotificationResponse>

    fun updateTopicNotification(topicNotificationRequest: TopicNotificationRequest): Single<TopicNotificationResponse>

    fun deleteTopic(topicId: String): Single<Boolean>
    /**
     * The stored paged list is what getMediaOutletLiveData returns. saveContact and getContact
     * form the same pairing for contacts.
     */
    fun saveMediaOutlets(mediaOutlets: LiveData<PagedList<MediaOutlet>>)
    fun addMediaItemToTopic(addMediaItemToTopicRequest: AddMediaItemToTopicRequest): Single<Boolean>

    fun getPreviousActivity(): Single<PreviousActivity>
    fun getActiveNotifications(): Single<List<TopicAlert>>
    fun getTopicGroups(): Observable<List<TopicGroup>>

    /**
     * The inputs are integer ids, with a nullable group list, but the resulting map is keyed by
     * String.
     */
    fun getTopicCounts(topicIds: List<Int>, topicGroupIds: List<Int>?): Single<Map<String, Int>>

    /**
     * Unlike getTopicCounts, this returns one total as an Observable and takes an isAllTopics flag
     * along with the filter and provider.
     */
    fun getTopicsCount(topics: List<Topic>, filterItemSelected: FilterItemSelected?, provider: Provider?, isAllTopics: Boolean): Observable<Int>
    fun enableTopicEmailNotification(emailNotification: EmailNotificationGetDetailResponse.EmailNotification): Single<Boolean>
    fun updateTopicGroup(topicGroupToUpdate: TopicGroup): Single<String>

    /**
     * These are synchronous, in contrast to the Single-based getTopicsSortOrder and
     * updateTopicsSortOrder in TopicPreferencesRepository.
     */
    fun saveTopicOrder(topicOrders: List<TopicOrderData>)

    fun getTopicOrder(): List<TopicOrderData>

    fun getDeliveryUsers(): Single<List<DeliveryUser>>

    fun moveTopicToGroup(topicId: Int, topicGroupId: Int): Single<MoveTopicToGroupResponse>

    fun getTopicEmailNotificationSettings(): Single<List<TopicEmailNotificationSettings>>

    fun getMediaOutletLiveData(): LiveData<PagedList<MediaOutlet>>

    fun saveContact(contact: LiveData<PagedList<Contact>>)

    fun getContact(): LiveData<PagedList<Contact>>

    /**
     * A Completable signals only success or error and carries no value, unlike deleteTopic, which
     * yields a Boolean.
     */
    fun deleteTopicGroup(topicGroupId: Int): Completable

    fun getEmailNotificationDetail(topicId: String): Single<EmailNotificationGetDetailResponse>
    fun getSearchSuggestions(keyword: String): Single<String>
    fun clearTopicCache()

    fun updateTopic(topicUpdateRequest: TopicUpdateRequest): Single<Boolean>

    /**
     * The result maps each string key to its list of locations.
     */
    fun getTopicLocations(): Single<Map<String, List<Location>>>

    fun removeUserFromTopic(topicId: String, userId: String): Single<Boolean>
}
