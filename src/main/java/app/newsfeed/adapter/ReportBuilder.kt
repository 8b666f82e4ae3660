/*
 * Turns report data and settings into a NewReport using the fixed instanceId and reportId, then
 * passes it to the callback. invoke delegates to buildReport, so an instance can be passed
 * wherever a (ReportDataAndSettings) -> Unit function is expected.
 */
package app.newsfeed.adapter

import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.ReportDataAndSettings

/**
 * Builds a [NewReport] for the given instance and hands it to [callback].
 */
internal class ReportBuilder(
    private val instanceId: String,
    private val reportId: Int,
    private val callback: (NewReport) -> Unit,
) : (ReportDataAndSettings) -> Unit {

    fun buildReport(settings: ReportDataAndSettings) {
        // The title becomes an empty string when either settings or its reportTitle is null.
        val newReport = NewReport(
            reportId = reportId,
            reportTitle = settings.settings?.reportTitle ?: "",
            currentInstance = NewReport.CurrentInstance(
                instanceId = instanceId,
            ),
        )

        callback(newReport)
    }

    override fun invoke(settings: ReportDataAndSettings) = buildReport(settings)
}
