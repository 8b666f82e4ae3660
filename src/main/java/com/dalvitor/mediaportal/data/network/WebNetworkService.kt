/*
 * Declares the Retrofit endpoints for the backend web API. Each method returns an RxJava Single,
 * Completable or Observable whose HTTP call is made when it is subscribed to. Request bodies are
 * serialized from the imported request models, and responses are parsed into the response models.
 * Paths are sent exactly as written, so the mixed "v1.0" and "V1.0" prefixes must be kept as they
 * are. Callers may omit parameters that have defaults, and the default value is then sent in the
 * request.
 */
package com.dalvitor.mediaportal.data.network

import com.dalvitor.mediaportal.data.network.models.ExportPDFResponse
import com.dalvitor.mediaportal.data.network.models.GetExportedPDFURLResponse
import com.dalvitor.mediaportal.data.network.models.GetTopicEmailNotificationsSettingsResponse
import com.dalvitor.mediaportal.data.network.models.GetTopicsGroupsCountResponse
import com.dalvitor.mediaportal.data.network.models.MigrateFeedsToTopicsResponse
import com.dalvitor.mediaportal.data.network.models.UpdateMobileMigrationStateResponse
import com.dalvitor.mediaportal.data.network.models.UserDetailsResponse
import com.dalvitor.mediaportal.data.network.models.request.Compliance
import com.dalvitor.mediaportal.data.network.models.request.ComplianceResponse
import com.dalvitor.mediaportal.data.network.models.request.ExportPDFRequest
import com.dalvitor.mediaportal.data.network.models.request.GetTopicsGroupsCountRequest
import com.dalvitor.mediaportal.data.network.models.request.MigrateFeedsToTopicsRequest
import com.dalvitor.mediaportal.data.network.models.request.SendEmailRequest
import com.dalvitor.mediaportal.data.network.models.request.UpdateMobileMigrationStateRequest
import com.dalvitor.mediaportal.domain.models.MediaOutlet

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface WebNetworkService {

    /**
     * The whole list is serialized as one JSON array in a single POST, so an empty list still
     * makes a request.
     */
    @POST("v1.0/compliance/compliance-api-interface")
    fun logMediaItemCompliance(@Body complianceList: List<Compliance>): Single<ComplianceResponse>

    // iam
    @Headers("Content-Type:application/json")
    @GET("V1.0/iam/topics-notifications-details")
    fun getTopicEmailNotificationsSettings(
        @Query("from") timestamp: Int = -1
    ): Single<GetTopicEmailNotificationsSettingsResponse>

    /**
     * When no body is passed, the request sends the JSON object {"isStayLoggedIn": true}; callers
     * that pass their own map replace it entirely.
     */
    @Headers("Content-Type:application/json")
    @POST("v1.0/iam/user-details")
    fun getUserDetails(
        @Body body: Map<String, Boolean> = mapOf("isStayLoggedIn" to true)
    ): Single<UserDetailsResponse>

    // topics
    @POST("V1.0/topics/get-topics-groups-count")
    fun getTopicGroupsCount(@Body request: GetTopicsGroupsCountRequest): Single<GetTopicsGroupsCountResponse>

    /**
     * This is the only PUT here, so changing it to POST would alter the request the server
     * receives.
     */
    @Headers("Content-Type:application/json")
    @PUT("v1.0/setting/update-mobile-migration-state")
    fun updateMobileMigrationState(
        @Body request: UpdateMobileMigrationStateRequest
    ): Single<UpdateMobileMigrationStateResponse>

    // migrate topics
    @Headers("Content-Type:application/json")
    @POST("v1.0/topic/migrate-user-feeds")
    fun migrateFeedsToTopics(
        @Body body: MigrateFeedsToTopicsRequest
    ): Single<MigrateFeedsToTopicsResponse>

    /**
     * Completable reports only success or failure, and any response body is ignored.
     */
    @POST("V1.0/util/send-email")
    fun sendEmail(@Body body: SendEmailRequest): Completable

    // export
    @POST("V1.0/monitor/report-requests")
    fun exportPDF(@Body body: ExportPDFRequest): Single<ExportPDFResponse>

    /**
     * Shares its path with exportPDF, but this one is a GET that selects the report through the
     * requestId query parameter instead of posting a body.
     */
    @GET("V1.0/monitor/report-requests")
    fun getPdfURL(@Query("requestId") requestId: Long): Single<GetExportedPDFURLResponse>

    // media outlet
    @Headers("Content-Type:application/json")
    @GET("v1.0/monitor/coverage-sources")
    fun getMediaOutletList(
            @Query("filter") filter: String = "",
            @Query("limit") limit: Int = 600000
    ): Observable<List<MediaOutlet>>

}
