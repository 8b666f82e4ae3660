/*
 * States of the report export and email flow, posted through ReportExportViewModel's reportState
 * LiveData; the objects carry no data, Message holds a feedback text, and Success holds a feedback
 * text plus a NewsFeed.
 */
package export.state

import com.dalvitor.mediaportal.domain.models.NewsFeed

sealed class ExportReportState {
    object Idle : ExportReportState()
    object Sending : ExportReportState()
    object Sent : ExportReportState()
    object Dismissed : ExportReportState()
    object Completed : ExportReportState()
    object Done : ExportReportState()
    object TimedOut: ExportReportState()
    object Failed: ExportReportState()
    class Message(val feedbackMessage: String): ExportReportState()
    class Error protected constructor(): ExportReportState() {
        var exception: Exception? = null
            private set
    }
    object Reset : ExportReportState()
    class Success(val feedbackMessage: String, val newsFeed: NewsFeed): ExportReportState()

}
