/*
 * Implements the domain report repository by forwarding each operation to one of several injected
 * network clients, returning RxJava Single or Completable streams. Most methods build a request
 * object from domain models, make one client call and, where needed, map the reply into a domain
 * type. Methods that read the nullable reportId or currentInstance of a NewReport do so with !!
 * inside a try, so a missing value becomes a failed stream instead of an exception thrown at the
 * caller. The only local state is the reports list, which saveReportsLocally writes and
 * getNewReports reads back.
 */
package app.repository

import app.email.SendTime
import app.mapper.CreatedReportMapper
import app.mapper.MediaItemFeedMapper
import app.mapper.MediaItemFeedMapper2
import com.dalvitor.mediaportal.data.network.DalvitorReportsWebServices
import com.dalvitor.mediaportal.data.network.DalvitorWebServices
import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.data.network.WebNetworkService
import com.dalvitor.mediaportal.data.network.models.ExportPDFResponse
import com.dalvitor.mediaportal.data.network.models.GetExportedPDFURLResponse
import com.dalvitor.mediaportal.data.network.models.GetReportDataUrlResponse
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.SaveReportDataResponse
import com.dalvitor.mediaportal.data.network.models.SaveReportResponse
import com.dalvitor.mediaportal.data.network.models.request.CreateReportRequest
import com.dalvitor.mediaportal.data.network.models.request.ExportEmailRequest
import com.dalvitor.mediaportal.data.network.models.request.ExportPDFRequest
import com.dalvitor.mediaportal.data.network.models.request.SaveReportDataRequest
import com.dalvitor.mediaportal.data.network.models.request.SaveReportItemsRequest
import com.dalvitor.mediaportal.data.network.models.request.SendEmailRequest
import com.dalvitor.mediaportal.data.network.models.request.SendReportEmailRequest
import com.dalvitor.mediaportal.domain.models.CreateReportFormat
import com.dalvitor.mediaportal.domain.models.CreatedReport
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.ReportCustomLink
import com.dalvitor.mediaportal.domain.models.ReportData
import com.dalvitor.mediaportal.domain.models.ReportDataAndSettings
import com.dalvitor.mediaportal.domain.models.ReportSettings
import com.dalvitor.mediaportal.domain.models.ReportStatus
import com.dalvitor.mediaportal.domain.models.ReportTemplate
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means one instance is shared through injection, so the cached reports list below
 * is the same for every caller that receives this repository.
 */
@Singleton
class ReportRepository @Inject constructor(
    private val networkService: NetworkService,
    private val webNetworkService: WebNetworkService,
    private val dalvitorWebServices: DalvitorWebServices,
    private val dalvitorReportsWebServices: DalvitorReportsWebServices,
    private val topicFeedsMapper: MediaItemFeedMapper2,
    private val mediaItemMapper: MediaItemFeedMapper,
    private val createdReportMapper: CreatedReportMapper
) : app.domain.repository.ReportRepository {

    /**
     * Starts empty and is replaced as a whole, never merged, by saveReportsLocally; getNewReports
     * hands back this same list reference.
     */
    private var reports: List<NewReport> = emptyList()

    override fun getNewReports(): List<NewReport> {
        return reports
    }

    override fun emailReport(email: String?, emailSubject: String, body: String): Completable {
        // A null email is not checked here and goes into the request as it is.
        return webNetworkService.sendEmail(SendEmailRequest(email, emailSubject, body))
    }

    override fun saveReportData(reportData: ReportData, reportSettings: ReportSettings): Single<SaveReportDataResponse> {
        // A null reportInstanceId or totalReportItems throws from !! and is turned into a failed
        // Single here. An empty or non-numeric totalReportItems throws another exception type,
        // which this catch does not handle.
        return try {
            // totalReportItems is a string parsed to Int, so "12" is sent as 12; a null HTML
            // summary is replaced with "" and sections, when present, are copied into a new
            // mutable list, while null sections stay null.
            val data = SaveReportDataRequest.Data(
                reportData.reportInstanceId!!,
                reportData.totalReportItems!!.toInt(),
                reportData.reportSummary,
                reportData.reportHtmlSummary ?: "",
                reportData.sections?.toMutableList()
            )
            // The request is constructed empty, and its settings and data are attached afterwards
            // through apply.
            val request = SaveReportDataRequest().apply {
                settings = reportSettings
                this.data = data
            }
            dalvitorWebServices.saveReportData(request)
        } catch (e: NullPointerException) {
            Single.error(Throwable("reportId or currentInstance is null"))
        }
    }

    override fun getPendingReports(): List<SendTime> {
        // Returns every SendTime constant in declaration order as a new ArrayList on each call,
        // without any network request.
        return SendTime.values().toCollection(ArrayList())
    }

    override fun deleteReport(reportId: Int): Completable {
        return dalvitorWebServices.deleteReport(reportId)
    }

    override fun fetchReports(): Single<List<NewReport>> {
        // The arguments are fixed to "manual", "last_edited" and 1, so callers cannot choose other
        // values through this method.
        return dalvitorWebServices.fetchPaginatedReports("manual", "last_edited", 1)
    }

    override fun fetchReportTemplates(): Single<List<ReportTemplate>> {
        return dalvitorWebServices.fetchTemplates()
    }

    override fun fetchReportsWithInstances(): Single<List<NewReport>> {
        return dalvitorWebServices.fetchReportsWithInstances()
    }

    override fun getReportCustomLink(reportId: Int, reportInstanceId: String): Single<ReportCustomLink> {
        // Only the id and key of the reply are kept; flatMap with Single.just behaves like a plain
        // map here.
        return dalvitorWebServices.getReportCustomLink(reportId, reportInstanceId).flatMap { result ->
            Single.just(
                ReportCustomLink(result.id, result.key)
            )
        }
    }

    override fun getReportData(url: String): Single<ReportData?> {
        // Fetches from the given url through the reports client and unwraps the value held at
        // payload.data.
        return dalvitorReportsWebServices.getReportData(url).map {
            it.payload?.data
        }
    }

    override fun getReportStatus(createdReportId: String): Single<ReportStatus> {
        // Only downloadUrl from the status reply is carried into ReportStatus.
        return dalvitorWebServices.getReportStatus(createdReportId).map {
            ReportStatus(it.downloadUrl)
        }
    }

    override fun getReportTemplateDetailsByID(templateId: Int): Single<ReportTemplate> {
        return dalvitorWebServices.getReportTemplateDetailsByID(templateId)
    }

    override fun getReportParams(report: NewReport): Single<Map<String, String>> {
        // Both ids are read with !! inside the try, so a report lacking reportId or
        // currentInstance yields a failed Single instead of a thrown exception.
        return try {
            dalvitorWebServices.getReportLink(report.reportId!!, report.currentInstance!!.instanceId)
        } catch (e: NullPointerException) {
            Single.error(Throwable("reportId or currentInstance is null"))
        }
    }

    override fun exportPdf(prospectList: String, userId: String?, title: String, summary: String, groupBy: String?, sortBy: String?, sortAsc: String?, subscriptions: List<Provider>?): Single<ExportPDFResponse> {
        // groupBy, sortBy and sortAsc are assigned only when non-null, so a null argument leaves
        // that field as the constructor set it.
        val request = ExportPDFRequest(prospectList, prospectList, userId, title, summary, subscriptions).apply {
            groupBy?.let { this.groupby = groupBy }
            sortBy?.let { this.sortby = sortBy }
            sortAsc?.let { this.sortasc = sortAsc }
        }
        return webNetworkService.exportPDF(request)
    }

    override fun exportPdfUrl(prospectList: String, userId: String?, title: String, summary: String, groupBy: String?, sortBy: String?, sortAsc: String?, subscriptions: List<Provider>?): Single<String> {
        // Sets the same optional fields as exportPdf, but on an ExportEmailRequest sent through
        // networkService, and emits only the body string of the reply.
        val request = ExportEmailRequest(prospectList, userId, title, summary, subscriptions).apply {
            groupBy?.let { this.groupby = groupBy }
            sortBy?.let { this.sortby = sortBy }
            sortAsc?.let { this.sortasc = sortAsc }
        }
        return networkService.exportEmail(request).map {
            it.body
        }
    }

    override fun saveReportsLocally(reports: List<NewReport>) {
        // Replaces the cached list; later getNewReports calls return exactly this list.
        this.reports = reports
    }

    override fun linkReports(newsFeeds: List<NewsFeed>, reports: List<NewReport>): Completable {
        // If either list is empty the method fails at once without any network call.
        return if (newsFeeds.isNotEmpty() && reports.isNotEmpty()) {
            val newsFeedIds = newsFeeds.map {
                // The return inside map is a non-local return that exits linkReports itself, so
                // the first feed with a null topicId aborts the whole operation; feeds with
                // topicIds "3" and null give an error, not a one-item request.
                val topicId = it.topicId?.toInt() ?: return Completable.error(Throwable("Topic ID is null"))
                SaveReportItemsRequest.MediaItem(it.mediaItemId.toInt(), topicId)
            }
            // Each report needs both reportId and currentInstance.instanceId; the first report
            // missing either ends linkReports with an error through the same non-local return.
            val reportItems = reports.map {
                SaveReportItemsRequest.Report(
                    try {
                        it.reportId!!
                    } catch (e: NullPointerException) {
                        return Completable.error(Throwable("reportId or currentInstance is null"))
                    }, it.currentInstance?.instanceId ?: return Completable.error(Throwable("reportId or currentInstance is null"))
                )
            }
            val saveReportItemsRequest = SaveReportItemsRequest(newsFeedIds, reportItems)
            dalvitorWebServices.saveReportItems(saveReportItemsRequest)
        } else {
            Completable.error(Throwable("No reports or media items passed"))
        }
    }

    override fun createReport(newReport: NewReport, createReportFormat: CreateReportFormat, key: String?): Single<CreatedReport> {
        return try {
            // The when is evaluated before createReport runs, so the !! checks throw inside the
            // try and become a failed Single; PDF sends format, id and instance only, while HTML
            // also passes key and the fixed "preview" value, and the reply is converted by
            // createdReportMapper.
            dalvitorWebServices.createReport(when (createReportFormat) {
                // A currentInstance whose instanceId is null is sent with "" instead of failing.
                CreateReportFormat.PDF -> CreateReportRequest(CreateReportRequest.ReportOption("pdf", newReport.reportId!!, newReport.currentInstance!!.instanceId ?: ""))
                CreateReportFormat.HTML -> CreateReportRequest(CreateReportRequest.ReportOption("html", newReport.reportId!!, newReport.currentInstance!!.instanceId ?: "", key, "preview"))
            }).map(createdReportMapper::map)
        } catch (e: NullPointerException) {
            Single.error(Throwable("reportId or currentInstance is null"))
        }
    }

    override fun saveReportFile(reportId: Int, reportInstanceId: String, s3File: String): Completable {
        // Saving the file goes through the sendReportEmail call, with reportId, reportInstanceId
        // and s3File passed unchanged.
        return dalvitorWebServices.sendReportEmail(SendReportEmailRequest(reportId, reportInstanceId, s3File))
    }

    override fun fetchExportedPdfUrl(requestId: Long): Single<GetExportedPDFURLResponse> {
        return webNetworkService.getPdfURL(requestId)
    }

    override fun getReportDataAndSettings(reportId: Int, reportInstanceId: String): Single<ReportDataAndSettings> {
        // Keeps data and settings from the data-url reply and drops the rest of the response.
        return dalvitorWebServices.getReportDataUrl(reportId, reportInstanceId).flatMap {
            Single.just(ReportDataAndSettings(it.data, it.settings))
        }
    }

    override fun getReportDataUrl(report: NewReport): Single<GetReportDataUrlResponse> {
        // Same null handling as getReportParams: a missing reportId or currentInstance gives a
        // failed Single.
        return try {
            dalvitorWebServices.getReportDataUrl(report.reportId!!, report.currentInstance!!.instanceId)
        } catch (e: NullPointerException) {
            Single.error(Throwable("reportId or currentInstance is null"))
        }
    }

    override fun saveReport(newReport: NewReport): Single<SaveReportResponse> {
        // The domain NewReport is sent as it is, with no mapping or checks.
        return dalvitorWebServices.saveReport(newReport)
    }
}
