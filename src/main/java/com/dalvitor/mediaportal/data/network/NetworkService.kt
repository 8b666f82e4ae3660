/*
 * Declares the app's main Retrofit endpoints, so Retrofit builds a proxy that turns each call into
 * an HTTP request and each reply body into the model named in the return type. Calls return RxJava
 * Single, Observable or Completable values, so nothing is sent until a caller subscribes, and each
 * subscription sends its own request. Request models travel as JSON bodies, while simple values go
 * into the query string or a path segment.
 */
package com.dalvitor.mediaportal.data.network

import com.dalvitor.mediaportal.data.network.models.AccountManagerContact
import com.dalvitor.mediaportal.data.network.models.AccountStatusResponse
import com.dalvitor.mediaportal.data.network.models.BootstrapResponse
import com.dalvitor.mediaportal.data.network.models.CoverageFolderResponse
import com.dalvitor.mediaportal.data.network.models.CoverageOptionResponse
import com.dalvitor.mediaportal.data.network.models.ExportEmailResponse
import com.dalvitor.mediaportal.data.network.models.FeedTileResponse
import com.dalvitor.mediaportal.data.network.models.LoginResponse
import com.dalvitor.mediaportal.data.network.models.MediaItem
import com.dalvitor.mediaportal.data.network.models.NewsFeedDetailsResponse
import com.dalvitor.mediaportal.data.network.models.NewsFeedImageUrlResponse
import com.dalvitor.mediaportal.data.network.models.NewsFeedResponse
import com.dalvitor.mediaportal.data.network.models.OtpResponse
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.SEAMediaUrlResponse
import com.dalvitor.mediaportal.data.network.models.SocialNetworkEmbedResponse
import com.dalvitor.mediaportal.data.network.models.SubscriptionResponse
import com.dalvitor.mediaportal.data.network.models.UnreadNewsFeedResponse
import com.dalvitor.mediaportal.data.network.models.UserDetailResponse
import com.dalvitor.mediaportal.data.network.models.UserPermissionsResponse
import com.dalvitor.mediaportal.data.network.models.UserProfileResponse
import com.dalvitor.mediaportal.data.network.models.UserSettingUpdateResponse
import com.dalvitor.mediaportal.data.network.models.request.ChangeSentimentRequest
import com.dalvitor.mediaportal.data.network.models.request.CoverageNewsFeedRequest
import com.dalvitor.mediaportal.data.network.models.request.ExportEmailRequest
import com.dalvitor.mediaportal.data.network.models.request.LoginRequest
import com.dalvitor.mediaportal.data.network.models.request.LoginWithCredRequest
import com.dalvitor.mediaportal.data.network.models.request.MediaDetailListRequest
import com.dalvitor.mediaportal.data.network.models.request.NewsFeedRequest
import com.dalvitor.mediaportal.data.network.models.request.OtpRequest
import com.dalvitor.mediaportal.data.network.models.request.SEAMediaUrlRequest
import com.dalvitor.mediaportal.data.network.models.request.SearchNewsFeedRequest
import com.dalvitor.mediaportal.data.network.models.request.SubscriptionRequest
import com.dalvitor.mediaportal.data.network.models.request.SubscriptionStatusResponse
import com.dalvitor.mediaportal.data.network.models.request.UnreadNewsFeedRequest
import com.dalvitor.mediaportal.data.network.models.request.UserDetailRequest
import com.dalvitor.mediaportal.data.network.models.request.UserSettingRequest

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Kotlin default parameter values in this interface are filled in at the call site, so Retrofit
 * always gets a concrete value and sends that query parameter even when the caller leaves it out.
 * A non-2xx reply reaches subscribers as an error, not as a value.
 */
interface NetworkService {
    @GET("v1.0/bootstrap")
    fun checkAppLaunch(@Query("lang") language: String = "en"): Single<BootstrapResponse>

    /**
     * Returns the same LoginResponse as loginWithCred, so callers can handle the passwordless path
     * and the credential path alike; requestOTP posts to the matching nopass-request path.
     */
    @POST("v1.0/iam/nopass-login")
    @Headers("Content-Type:application/json")
    fun login(@Body loginRequest: LoginRequest): Single<LoginResponse>

    @POST("v1.0/iam/login")
    @Headers("Content-Type:application/json")
    fun loginWithCred(@Body loginRequest: LoginWithCredRequest): Single<LoginResponse>

    @GET("v1.0/iam/get-user-permission")
    fun getUserPermissions(): Single<UserPermissionsResponse>

    /**
     * Reads from the Google Tag Manager layer-data setting path, not an iam path, and decodes that
     * body as UserProfileResponse.
     */
    @GET("v1.0/setting/get-google-tag-manager-layer-data")
    fun fetchUserProfile(): Single<UserProfileResponse>

    @POST("v1.0/iam/user-details")
    fun getUserDetail(@Body userDetailRequest: UserDetailRequest): Single<UserDetailResponse>

    @GET("v1.0/monitor/coverage-options")
    fun getCoverageOption(): Single<CoverageOptionResponse>

    /**
     * Only the date, media type and feed id values lack defaults; with the defaults the query also
     * carries is_aired_date=false, order=desc, sort=MediaType and view_type=compact.
     */
    @GET("v1.0/monitor/coverage-folder-display-options")
    fun getCoverageFolderDisplay(@Query("date_end") dateEnd: String,
                                 @Query("date_start") dateStart: String,
                                 @Query("is_aired_date") isAirDate: Boolean = false,
                                 @Query("media_types") mediaTypes: String,
                                 @Query("news_feed_id") newsFeedIds: String,
                                 @Query("order") order: String = "desc",
                                 @Query("sort") sort: String = "MediaType",
                                 @Query("view_type") viewType: String = "compact"): Single<CoverageFolderResponse>

    /**
     * Takes the same filters as getCoverageFolderDisplay but sorts by DeliveryDate by default and
     * adds paging through offset and page_size, which default to 0 and 5.
     */
    @GET("v1.0/monitor/coverage-folders-details")
    fun getCoverageFolderListDetails(@Query("date_end") dateEnd: String,
                                     @Query("date_start") dateStart: String,
                                     @Query("is_aired_date") isAirDate: Boolean = false,
                                     @Query("media_types") mediaTypes: String,
                                     @Query("news_feed_id") newsFeedIds: String,
                                     @Query("offset") offset: Int = 0,
                                     @Query("order") order: String = "desc",
                                     @Query("sort") sort: String = "DeliveryDate",
                                     @Query("page_size") pageSize: Int = 5,
                                     @Query("view_type") viewType: String = "compact"): Observable<NewsFeedResponse>

    @PUT("v1.0/setting/user-settings")
    fun updateAFRUserSetting(@Body userSettingRequest: UserSettingRequest): Single<UserSettingUpdateResponse>

    /**
     * getNewsFeed and searchFeedsWithCoverage post to this same path and differ only in the
     * request model they serialize; both add option=mobile unless told otherwise.
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/saved-search/get-saved-search-data")
    fun getNewsFeed(@Body newsFeedRequest: NewsFeedRequest, @Query("option") option: String = "mobile"): Observable<NewsFeedResponse>

    @Headers("Content-Type:application/json")
    @POST("v1.0/saved-search/get-saved-search-data")
    fun searchFeedsWithCoverage(@Body searchNewsFeedRequest: CoverageNewsFeedRequest, @Query("option") option: String = "mobile"): Observable<NewsFeedResponse>

    /**
     * Unlike the two saved-search calls above, this posts to the coverage search path, yet decodes
     * into the same NewsFeedResponse.
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/coverage/search-media-items")
    fun searchFeeds(@Body searchNewsFeedRequest: SearchNewsFeedRequest, @Query("option") option: String = "mobile"): Observable<NewsFeedResponse>

    /**
     * The reply array arrives as one List of MediaItem in a single emission, not one emission per
     * item.
     */
    @POST("v1.0/monitor/report-media-items")
    fun getNewsFeedDetailList(@Body mediaDetailListRequest: MediaDetailListRequest): Observable<List<MediaItem>>

    /**
     * thumbnail is an Int and goes out as its decimal text, for example thumbnail=1.
     */
    @GET("v1.0/common/get-url-meta-data")
    fun getNewsFeedImageUrl(@Query("url") url: String,
                            @Query("thumbnail") thumbnail: Int,
                            @Query("id") id: String): Single<NewsFeedImageUrlResponse>

    /**
     * The proxy value fills the {proxy} path segment, so a value of abc requests v1.0/proxy/abc;
     * Retrofit URL-encodes it as a path segment.
     */
    @GET("v1.0/proxy/{proxy}")
    fun getSocialNetworkEmbed(@Path("proxy") proxy: String,
                              @Query("url") url: String,
                              @Query("maxwidth") maxWidth: Int): Single<SocialNetworkEmbedResponse>

    /**
     * The annotation holds a full URL, so Retrofit ignores the base URL for this call and sends it
     * to that host, under an upper-case V1.0 segment.
     */
    @GET("https://api.service.example/V1.0/proxy/instagram")
    fun getInstagramEmbed(@Query("url") url: String,
                          @Query("maxwidth") maxWidth: Int): Single<SocialNetworkEmbedResponse>

    @Headers("Content-Type:application/json")
    @POST("v1.0/monitor/get-embed-play-now")
    fun getSEAMediaUrl(@Body seaMediaUrlRequest: SEAMediaUrlRequest): Single<SEAMediaUrlResponse>

    /**
     * Each map entry becomes one query parameter, so the caller decides which keys are sent; keys
     * and values are URL-encoded.
     */
    @GET("v1.0/monitor/coverage-mediaitem-details")
    fun getNewsFeedDetails(@QueryMap queryMap: Map<String, String>): Single<NewsFeedDetailsResponse>

    /**
     * Declared as Observable<Any>, so callers get no typed result and mainly learn whether the
     * update succeeded.
     */
    @POST("v1.0/common/update-mediaitem-sentiment")
    fun updateMediaItemSentiment(@Body changeSentimentRequest: ChangeSentimentRequest): Observable<Any>

    /**
     * Sends many requests in one body and gets back the whole list of counts in one emission.
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/saved-search/get-feed-item-count")
    fun getUnreadNewsFeedNumber(@Body bodyRequest: List<UnreadNewsFeedRequest>): Observable<List<UnreadNewsFeedResponse>>

    /**
     * Shares its path with updateSubscription, which uses POST; by default this GET sends
     * type=mobile, subtype=android and business_flow=feeds beside the device token.
     */
    @GET("v1.0/subscriptions/user-device-subscription")
    fun getFeedSubscriptions(@Query("token_id") deviceToken: String,
                             @Query("type") type: String = "mobile",
                             @Query("subtype") subType: String = "android",
                             @Query("business_flow") businessFlow: String = "feeds"): Single<SubscriptionResponse>

    /**
     * Returns Completable, so any reply body is dropped; subscribers see completion on success and
     * an error otherwise.
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/subscriptions/bulk-subscriptions")
    fun updateFeedSubscription(@Body subscriptionRequest: List<SubscriptionRequest>): Completable

    /**
     * The saved search to delete is named by a query parameter, not by a path segment or body.
     */
    @DELETE("v1.0/saved-search/saved-search")
    fun deleteFeed(@Query("saved_search_id") savedSearchId: String): Completable

    /**
     * Defaults saved_search_type to feeds; TopicsNetworkService reads the same path with
     * is_notification=true added.
     */
    @GET("v1.0/saved-search/user-feeds")
    fun getUserFeeds(@Query("saved_search_type") searchType: String = "feeds"): Observable<List<FeedTileResponse>>

    /**
     * Posts to v1.0/subscription, singular, not to the v1.0/subscriptions paths of the other
     * subscription calls.
     */
    @POST("v1.0/subscription/status")
    fun getThirdPartySubscriptionStatus(@Body providerList: List<Provider>): Single<SubscriptionStatusResponse>

    @Headers("Content-Type:application/json")
    @POST("v1.0/subscriptions/user-device-subscription")
    fun updateSubscription(@Body subscriptionRequest: SubscriptionRequest): Single<SubscriptionResponse>

    /**
     * Uses the camel-case query name userId, unlike the snake_case names of most other calls here.
     */
    @GET("v1.0/iam/is-user-active")
    fun getUserAccountStatus(@Query("userId") userId: String): Single<AccountStatusResponse>

    @POST("v1.0/iam/nopass-request")
    @Headers("Content-Type:application/json")
    fun requestOTP(@Body otpRequest: OtpRequest): Single<OtpResponse>

    @GET("v1.0/iam/account-manager-contact")
    fun getSupportContact(): Single<AccountManagerContact>

    /**
     * The path starts with api/ rather than v1.0/, yet still resolves against the same base URL as
     * the other relative paths.
     */
    @POST("api/ExportEmail")
    fun exportEmail(@Body exportEmailRequest: ExportEmailRequest): Single<ExportEmailResponse>
}
