/*
 * Declares the Retrofit endpoints for topics: paging through topics, reading and changing one
 * topic, fetching its media coverage, loading filter values, validating keywords, editing a
 * topic's media items or viewers, and managing its push notifications. Each method returns an
 * RxJava Single or Observable, so a request goes out only when a caller subscribes. Reading,
 * creating, updating and deleting a topic share the path v1.0/setup/topic and differ only by HTTP
 * method and by sending either a body or a topicId query.
 */
package com.dalvitor.mediaportal.data.network

import com.dalvitor.mediaportal.data.network.models.BriefResponse
import com.dalvitor.mediaportal.data.network.models.ContactResponse
import com.dalvitor.mediaportal.data.network.models.LocationResponse
import com.dalvitor.mediaportal.data.network.models.TopicCreateResponse
import com.dalvitor.mediaportal.data.network.models.TopicDeletionResponse
import com.dalvitor.mediaportal.data.network.models.TopicDetailResponse
import com.dalvitor.mediaportal.data.network.models.TopicFeedsResponse
import com.dalvitor.mediaportal.data.network.models.TopicNotificationResponse
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.data.network.models.TopicRemovingViewerResponse
import com.dalvitor.mediaportal.data.network.models.TopicsResponse
import com.dalvitor.mediaportal.data.network.models.UserDeliveryResponse
import com.dalvitor.mediaportal.data.network.models.ValidateKeywordResponse
import com.dalvitor.mediaportal.data.network.models.request.AddMediaItemToTopicRequest
import com.dalvitor.mediaportal.data.network.models.request.RemoveViewerSharedTopicRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicCreateRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicFeedsRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicNotificationRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicUpdateRequest
import com.dalvitor.mediaportal.data.network.models.request.ValidateKeywordRequest

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Query values follow the declared types: getTopicList sends its Boolean order as true or false,
 * and Kotlin defaults fill in isOffbrief=false and limit=20 for getContacts and isFromFind=true
 * for getLocations when callers omit them. getTopicsEnabledPushNotification keeps its query string
 * inside the path, so callers cannot vary it, whereas NetworkService.getUserFeeds reads that path
 * with saved_search_type as a parameter. Enabling and disabling a topic notification share one
 * path: POST with a body versus DELETE with saved_search_id and token_id, the same token_id name
 * getFeedSubscriptions sends.
 */
interface TopicsNetworkService {
    /**
     * Get topic list
     */
    @GET("v1.0/iam/topics")
    fun getTopicList(@Query("from") from: Int,
                     @Query("pageSize") pageSize: Int,
                     @Query("sortBy") sortBy: String,
                     @Query("order") order: Boolean): Observable<TopicsResponse>

    /**
     * Get topic details
     * @param from - ID of the Topic
     */
    @GET("v1.0/setup/topic")
    fun getTopicDetails(@Query("topicId") from: String): Observable<TopicDetailResponse>

    /**
     * Create a New Topic
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/setup/topic")
    fun createTopic(@Body topicCreateRequest: TopicCreateRequest): Single<TopicCreateResponse>

    /**
     * Update a exist Topic
     */
    @Headers("Content-Type:application/json")
    @PUT("v1.0/setup/topic")
    fun updateTopic(@Body topicUpdateRequest: TopicUpdateRequest): Single<TopicCreateResponse>

    /**
     * Delete a exist topic
     */
    @DELETE("v1.0/setup/topic")
    @Headers("Content-Type:application/json")
    fun deleteTopic(@Query("topicId") topicId: String): Single<TopicDeletionResponse>

    /**
     * Get list of media coverages by Topic ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/topics/media-coverage")
    fun getTopicFeeds(@Body topicFeedsRequest: TopicFeedsRequest): Observable<TopicFeedsResponse>

    /**
     * Get list of brief filter values
     */
    @GET("v1.0/filters/user-briefs-detail")
    fun getBriefFilters(): Single<BriefResponse>

    /**
     * Get list of media contact filter values
     */
    @GET("v1.0/filters/media-contacts")
    @Headers("Content-Type:application/json")
    fun getContacts(@Query("filter") filter: String,
                    @Query("isOffbrief") isOffBrief: Boolean = false,
                    @Query("limit") limit: Int = 20): Single<ContactResponse>

    /**
     * Get list of media location filter values
     */
    @GET("v1.0/filters/media-locations")
    @Headers("Content-Type:application/json")
    fun getLocations(@Query("isFromFind") isFromFind: Boolean = true): Single<LocationResponse>

    /**
     * Get list of delivery set users
     */
    @GET("v1.0/filters/user-deliveryset-users")
    @Headers("Content-Type:application/json")
    fun getUserList(): Single<UserDeliveryResponse>

    /**
     * Validate Keyword
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/search/validate-query")
    fun validateKeyword(@Body validateKeywordRequest: ValidateKeywordRequest): Single<ValidateKeywordResponse>

    /**
     * Add Media item to existing Topic
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/topics/add-remove-media-item")
    fun addMediaItemsToTopic(@Body addMediaItemToTopicRequest: AddMediaItemToTopicRequest): Single<TopicRemovingViewerResponse>

    /**
     * Remove a viewer in sharing cases
     */
    @Headers("Content-Type:application/json")
    @PUT("v1.0/setup/topic/update-topic-share-details")
    fun removeViewerInTopic(@Body removeViewerSharedTopicRequest: RemoveViewerSharedTopicRequest): Single<TopicRemovingViewerResponse>

    /**
     * Get list topics enabled push notification
     */
    @GET("v1.0/saved-search/user-feeds?saved_search_type=feeds&is_notification=true")
    @Headers("Content-Type:application/json")
    fun getTopicsEnabledPushNotification(): Single<List<TopicPushNotification>>

    /**
     * Update Push notification for a topic
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/saved-search/saved-search-notification")
    fun updateTopicPushNotification(@Body topicNotificationRequest: TopicNotificationRequest): Single<TopicNotificationResponse>

    /**
     * Disable Push notification for a topic
     */
    @DELETE("v1.0/saved-search/saved-search-notification")
    @Headers("Content-Type:application/json")
    fun disableTopicNotification(@Query("saved_search_id") savedSearchId: String, @Query("token_id") tokenId: String): Single<TopicNotificationResponse>
}
