/*
 * Declares the report operations the app uses: locally held NewReport lists, templates, report
 * data and settings, PDF export, e-mail delivery and report status. Three members return plain
 * values directly, while all the others wrap their outcome in an Rx Single or Completable. Several
 * calls identify an existing report by an Int reportId together with a String reportInstanceId.
 */
package app.domain.repository

import app.email.SendTime
import com.dalvitor.mediaportal.data.network.models.ExportPDFResponse
import com.dalvitor.mediaportal.data.network.models.GetExportedPDFURLResponse
import com.dalvitor.mediaportal.data.network.models.GetReportDataUrlResponse
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.SaveReportDataResponse
import com.dalvitor.mediaportal.data.network.models.SaveReportResponse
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

interface ReportRepository {

    /**
     * To fetch report data present in local storage.
     *
     * @return list of reports stored locally
     */
    fun getNewReports(): List<NewReport>

    /**
     * To save report items locally.
     *
     * @param reports list of new reports
     */
    fun saveReportsLocally(reports: List<NewReport>)


    /**
     * Takes both the news feeds and the reports to link, and emits no value, only completion or an
     * error.
     */
    fun linkReports(newsFeeds: List<NewsFeed>, reports: List<NewReport>): Completable

    fun fetchReports(): Single<List<NewReport>>

    fun fetchReportsWithInstances(): Single<List<NewReport>>

    fun getReportStatus(createdReportId: String): Single<ReportStatus>

    /**
     * Keyed by the same reportId and reportInstanceId pair that getReportCustomLink and
     * getReportDataAndSettings take.
     */
    fun saveReportFile(reportId: Int, reportInstanceId: String, s3File: String): Completable

    fun fetchReportTemplates(): Single<List<ReportTemplate>>

    fun getReportParams(report: NewReport): Single<Map<String, String>>

    fun saveReport(newReport: NewReport): Single<SaveReportResponse>

    fun getReportDataUrl(report: NewReport): Single<GetReportDataUrlResponse>

    /**
     * The emitted ReportData is nullable, so a successful result may still carry no data and must
     * be checked for null.
     */
    fun getReportData(url: String): Single<ReportData?>

    /**
     * Takes the same parameters as exportPdf; only the result differs, a plain String here.
     */
    fun exportPdfUrl(
        prospectList: String,
        userId: String?,
        title: String,
        summary: String,
        groupBy: String?,
        sortBy: String?,
        sortAsc: String?,
        subscriptions: List<Provider>?
    ): Single<String>

    /**
     * Same inputs as exportPdfUrl but yields an ExportPDFResponse; the filters, user id and
     * provider list may be null.
     */
    fun exportPdf(
        prospectList: String, userId: String?, title: String,
        summary: String, groupBy: String?, sortBy: String?,
        sortAsc: String?,
        subscriptions: List<Provider>?
    ): Single<ExportPDFResponse>

    /**
     * Looks up an export by a Long request id rather than by report id.
     */
    fun fetchExportedPdfUrl(requestId: Long): Single<GetExportedPDFURLResponse>

    fun deleteReport(reportId: Int): Completable

    /**
     * The key is nullable, so this can be called without one.
     */
    fun createReport(
        newReport: NewReport,
        createReportFormat: CreateReportFormat,
        key: String?
    ): Single<CreatedReport>

    fun emailReport(email: String?, emailSubject: String, body: String): Completable

    fun getReportCustomLink(
        reportId: Int,
        reportInstanceId: String
    ): Single<ReportCustomLink>

    fun getReportTemplateDetailsByID(templateId: Int): Single<ReportTemplate>

    /**
     * Takes data and settings as two separate objects, while getReportDataAndSettings returns them
     * combined.
     */
    fun saveReportData(
        reportData: ReportData,
        reportSettings: ReportSettings
    ): Single<SaveReportDataResponse>

    fun getReportDataAndSettings(
        reportId: Int,
        reportInstanceId: String
    ): Single<ReportDataAndSettings>

    /**
     * Returns its list directly rather than through Rx, so any lookup it does runs on the calling
     * thread.
     */
    fun getPendingReports(): List<SendTime>
}
