/*
 * Declares, as a Retrofit interface, the REST calls the app makes for topic groups and topic
 * order, user preferences, reports and templates, contacts and media outlets, media item details
 * and immediate-alert email settings. Each method maps one versioned path to an RxJava type:
 * Observable for topic groups, contacts and media outlets, Single for one parsed reply, and
 * Completable where only success or failure is read. Several paths serve more than one method, and
 * those methods differ only in HTTP verb, body, query defaults or response model. Every method
 * sends a JSON Content-Type header.
 */
package com.dalvitor.mediaportal.data.network

import com.dalvitor.mediaportal.data.network.models.CreateReportResponse
import com.dalvitor.mediaportal.data.network.models.CreateTopicGroupResponse
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.data.network.models.GetActiveNotificationsResponse
import com.dalvitor.mediaportal.data.network.models.GetContactsResponse
import com.dalvitor.mediaportal.data.network.models.GetInternalUsersListResponse
import com.dalvitor.mediaportal.data.network.models.GetMediaItemDetailsResponse
import com.dalvitor.mediaportal.data.network.models.GetMediaOutletsResponse
import com.dalvitor.mediaportal.data.network.models.GetReportDataUrlResponse
import com.dalvitor.mediaportal.data.network.models.GetSEAMediaResponse
import com.dalvitor.mediaportal.data.network.models.GetTopicGroupsResponse
import com.dalvitor.mediaportal.data.network.models.MoveTopicToGroupResponse
import com.dalvitor.mediaportal.data.network.models.PreviousActivityResponse
import com.dalvitor.mediaportal.data.network.models.RenameGroupResponse
import com.dalvitor.mediaportal.data.network.models.ReportCustomLinkResponse
import com.dalvitor.mediaportal.data.network.models.ReportStatusResponse
import com.dalvitor.mediaportal.data.network.models.SaveReportDataResponse
import com.dalvitor.mediaportal.data.network.models.SaveReportResponse
import com.dalvitor.mediaportal.data.network.models.TopicCreateResponse
import com.dalvitor.mediaportal.data.network.models.UserPreferenceResponse
import com.dalvitor.mediaportal.data.network.models.request.CreateReportRequest
import com.dalvitor.mediaportal.data.network.models.request.CreateTopicGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.DeleteGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.MoveTopicToGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.RenameGroupRequest
import com.dalvitor.mediaportal.data.network.models.request.SaveReportDataRequest
import com.dalvitor.mediaportal.data.network.models.request.SaveReportItemsRequest
import com.dalvitor.mediaportal.data.network.models.request.SendReportEmailRequest
import com.dalvitor.mediaportal.data.network.models.request.UpdateTopicOrderRequest
import com.dalvitor.mediaportal.data.network.models.request.UpdateUnreadCountTimestampRequest
import com.dalvitor.mediaportal.data.network.models.request.UserPreference
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.ReportTemplate

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path instead of
 * replacing it, which means the base URL has to end with a slash.
 */
interface DalvitorWebServices {

    @GET(value = "v1.0/setup/topic-groups")
    @Headers("Content-Type:application/json")
    fun getTopicGroups(): Observable<GetTopicGroupsResponse>


    @POST(value = "v1.0/settings/user-preference")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * Posts the caller's list to the same user-preference path as getTopicsSortOrder; the two
     * methods differ only in the list in the body, and both parse the reply into
     * UserPreferenceResponse.
     */
    fun getTopicsLastVisitedDate(@Body topicsLastVisitedDate: List<String>):
            Single<UserPreferenceResponse>


    @POST(value = "v1.0/settings/user-preference")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * With no argument, the body is an empty JSON array, [].
     */
    fun getTopicsSortOrder(@Body emptyArr:List<String> = listOf()): Single<UserPreferenceResponse>

    /**
     * user-preference takes a PUT from three methods here: this one, updateUnreadCountTimestamp
     * and saveFeedFilters. Each sends its own body model, and all three read back a map of string
     * keys to Boolean flags.
     */
    @PUT(value = "v1.0/settings/user-preference")
    @Headers("Content-Type:application/json")
    fun updateTopicsSortOrder(@Body updateTopicOrderRequest: UpdateTopicOrderRequest): Single<Map<String, Boolean>>

    @GET(value = "v1.0/reports/paginated-reports-list")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * All three values go out as query parameters, so a call with ("report", "name", 1) requests
     * ...?reportType=report&sort=name&order=1.
     */
    fun fetchPaginatedReports(@Query(value = "reportType") reportType: String,
                              @Query(value = "sort") sort: String,
                              @Query(value = "order") order: Int):
            Single<List<NewReport>>

    @GET(value = "v1.0/reports/paginated-reports-list")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * The parameter named sort fills offset and the one named order fills page_size, so with the
     * defaults a call sends reportType=template&offset=0&page_size=999 and gets one page that
     * starts at the first template.
     */
    fun fetchTemplates(@Query(value = "reportType") reportType: String = "template",
                       @Query(value = "offset") sort: Int = 0,
                       @Query(value = "page_size") order: Int = 999):
            Single<List<ReportTemplate>>

    @GET(value = "v1.0/reports/reports-list-with-instances")
    @Headers(
        "Content-Type:application/json"
    )
    fun fetchReportsWithInstances():
            Single<List<NewReport>>

    @GET(value = "v1.0/reports/get-report-link")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * Shares get-report-link with getReportCustomLink. This variant sends type=preview by default
     * with no sid and reads the reply as a plain string map, while the other defaults to
     * type=custom and parses into ReportCustomLinkResponse.
     */
    fun getReportLink(@Query(value = "reportId") reportId: Int,
                      @Query(value = "reportInstanceId") reportInstanceId: String,
                      @Query(value = "type") type: String = "preview"): Single<Map<String, String>>

    @GET(value = "v1.0/reports/get-report-output-status/{reportId}")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * createdReportId is substituted into {reportId}. Because encoded is not set, Retrofit
     * percent-encodes the value, so a slash in it cannot split the path.
     */
    fun getReportStatus(@Path(value = "reportId") createdReportId: String):
            Single<ReportStatusResponse>


    @GET(value = "v1.0/activity/previous-activity")
    @Headers(
        "Content-Type:application/json"
    )
    fun getPreviousActivity():
            Single<PreviousActivityResponse>


    @HTTP(method = "DELETE", path = "v1.0/setup/topic-groups", hasBody = true)
    @Headers(
        "Content-Type:application/json"
    )
    fun deleteTopicGroup(@Body deleteGroupRequest: DeleteGroupRequest):
            Single<Map<String, Boolean>>

    @PATCH(value = "v1.0/setup/topic")
    @Headers("Content-Type:application/json")
    fun moveTopicToGroup(
        @Body
        moveTopicToGroupRequest: MoveTopicToGroupRequest
    )
            : Single<MoveTopicToGroupResponse>

    @PUT(value = "v1.0/settings/user-preference")
    @Headers(
        "Content-Type:application/json"
    )
    fun updateUnreadCountTimestamp(
        @Body
        updateUnreadCountTimestampRequest: UpdateUnreadCountTimestampRequest
    ):
            Single<Map<String, Boolean>>

    @GET(value = "v1.0/filters/user-deliveryset-users")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * sid has a built-in default, so a call with no arguments still sends a sid query parameter.
     */
    fun getInternalUsers(
        @Query(value = "sid")
        sid: String = "icsssssmb99767g28957cls7o7ywl"
    )
            : Single<GetInternalUsersListResponse>

    @GET(value = "v1.0/filters/media-contacts-outlets")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * Shares media-contacts-outlets with getMediaOutlets; the type value chooses the lookup, and
     * this method parses the reply as GetContactsResponse. With the defaults, the request sends an
     * empty searchText, limit=10, isOffbrief=false and order=true. Retrofit writes Booleans as the
     * text true or false and leaves searchAfter out entirely while it is null; a non-null value is
     * added as searchAfter=value.
     */
    fun getContacts(@Query(value = "type")
                            type: String,
                            @Query(value = "searchText")
                            searchText: String = "",
                            @Query(value = "limit")
                            limit: Int = 10,
                            @Query(value = "isOffbrief")
                            isOffbrief: Boolean = false,
                            @Query("order")
                            order: Boolean = true,
                            @Query("searchAfter")
                            searchAfter: String? = null)
            : Observable<GetContactsResponse>

    @GET(value = "v1.0/filters/media-contacts-outlets")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * Same path and defaults as getContacts, with only the response model different, so the type
     * passed must yield a reply shaped like GetMediaOutletsResponse.
     */
    fun getMediaOutlets(@Query(value = "type")
                                type: String,
                                @Query(value = "searchText")
                                searchText: String = "",
                                @Query(value = "limit")
                                limit: Int = 10,
                                @Query(value = "isOffbrief")
                                isOffbrief: Boolean = false,
                                @Query("order")
                                order: Boolean = true,
                                @Query("searchAfter")
                                searchAfter: String? = null)
            : Observable<GetMediaOutletsResponse>

    @GET(value = "v1.0/reports/report-template-details-by-id")
    @Headers(
        "Content-Type:application/json"
    )
    fun getReportTemplateDetailsByID(@Query(value = "reportId")
                                             reportId: Int)
            : Single<ReportTemplate>

    @GET(value = "v1.0/playnow/embedded_link/{prospectId}")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * prospectId is a Long, written into the path as decimal text.
     */
    fun getSEAMedia(@Path(value = "prospectId")
                            prospectId: Long)
            : Single<GetSEAMediaResponse>

    @GET(value = "v1.0/topic/mediaitem-details")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * A null topicId drops that parameter from the URL. subscriptions is marked encoded, so
     * Retrofit sends it exactly as given, without percent-encoding, and the caller must already
     * have escaped any reserved characters; the other values are encoded as usual. imageUrl goes
     * out as false unless set.
     */
    fun getMediaItemDetails(@Query(value = "topicId")
                                    topicId: String?,
                                    @Query(value = "imageUrl") imageUrl: Boolean = false,
                                    @Query(value = "mediaItemId") mediaItemId: Int,
                                    @Query(encoded = true, value = "subscriptions") subscriptions: String
    ):
            Single<GetMediaItemDetailsResponse>

    @GET(value = "v1.0/reports/get-report-data-url")
    @Headers(
        "Content-Type:application/json"
    )
    fun getReportDataUrl(@Query(value = "reportId")
                                 reportId: Int,
                                 @Query(value = "reportInstanceId")
                                 reportInstanceId: String)
            : Single<GetReportDataUrlResponse>

    @GET(value = "v1.0/reports/get-report-link")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * With the defaults, the request sends type=custom and a built-in sid along with reportId and
     * reportInstanceId; getReportLink uses the same path with type=preview.
     */
    fun getReportCustomLink(@Query(value = "reportId")
                                    reportId: Int,
                                    @Query(value = "reportInstanceId")
                                    reportInstanceId: String,
                                    @Query(value = "type") type: String = "custom",
                                    @Query("sid") sid: String = "rx3llln1hyxxd30b1bohnsk1qzlg5e")
            : Single<ReportCustomLinkResponse>

    @GET(value = "v1.0/topics/immediate-alert")
    @Headers(
        "Content-Type:application/json"
    )
    fun getActiveNotifications()
            : Single<GetActiveNotificationsResponse>

    @POST(value = "v1.0/topics/immediate-alert")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * The body type is the EmailNotification nested in the reply from
     * getTopicEmailNotificationDetail, so a fetched setting can be edited and posted back to the
     * same immediate-alert path.
     */
    fun enableTopicEmailNotification(@Body
                                             emailNotification: EmailNotificationGetDetailResponse.EmailNotification):
            Single<TopicCreateResponse>

    @GET(value = "v1.0/topics/immediate-alert/{topicId}")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * Same immediate-alert path as getActiveNotifications and enableTopicEmailNotification, with
     * topicId added as one more path segment.
     */
    fun getTopicEmailNotificationDetail(@Path(value = "topicId")
                                                topicId: String)
            : Single<EmailNotificationGetDetailResponse>

    @PUT(value = "v1.0/settings/user-preference")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * The third PUT to user-preference: the body is a UserPreference, and the reply is a map of
     * Boolean flags.
     */
    fun saveFeedFilters(@Body
                                userPreference: UserPreference):
            Single<Map<String, Boolean>>

    @PUT(value = "v1.0/setup/topic-groups")
    @Headers("Content-Type:application/json")
    fun renameTopicGroup(@Body renameGroupRequest: RenameGroupRequest):
            Single<RenameGroupResponse>

    @POST(value = "v1.0/setup/topic-groups")
    @Headers(
        "Content-Type:application/json"
    )
    fun createTopicGroup(@Body createTopicGroupRequest: CreateTopicGroupRequest):
            Single<CreateTopicGroupResponse>

    // Reports
    @POST(value = "v1.0/reports/create-report")
    @Headers(
        "Content-Type:application/json"
    )
    fun createReport(@Body body: CreateReportRequest): Single<CreateReportResponse>

    @POST(value = "v1.0/reports/upsert-report")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * upsert-report takes a whole NewReport, the same model that fetchPaginatedReports returns, so
     * a fetched report can be edited and sent back.
     */
    fun saveReport(@Body newReport: NewReport): Single<SaveReportResponse>

    @POST(value = "v1.0/reports/save-report-data")
    @Headers(
        "Content-Type:application/json"
    )
    fun saveReportData(@Body saveReportDataRequest: SaveReportDataRequest): Single<SaveReportDataResponse>

    @POST(value = "v1.0/reports/save-report-items")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * A Completable ignores the response body: it completes on a 2xx status and errors otherwise,
     * so callers learn only whether the save succeeded.
     */
    fun saveReportItems(@Body saveReportItemsRequest: SaveReportItemsRequest): Completable

    @POST(value = "v1.0/reports/send-report-email")
    @Headers(
        "Content-Type:application/json"
    )
    /**
     * Also a Completable, so only the outcome of the send reaches the caller.
     */
    fun sendReportEmail(@Body body: SendReportEmailRequest): Completable

    @DELETE(value = "v1.0/reports/report-details")
    @Headers(
        "Content-Type:application/json"
    )
    fun deleteReport(@Query(value = "reportId") reportId: Int): Completable

}
