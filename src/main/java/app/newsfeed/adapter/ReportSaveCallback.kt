package app.newsfeed.adapter

import com.dalvitor.mediaportal.domain.models.NewReport

internal class ReportSaveCallback(
    private val reportsViewModel: ReportsViewModel,
) : (NewReport) -> Unit {

    fun onReportReady(report: NewReport) {
        // Requires a create-report state holding the items to add; otherwise the assertion throws.
        reportsViewModel.createReportsFromNewsFeeds(
            reportsViewModel.createReportUiState.value?.newsFeedItemsToAdd!!,
            listOf(report)
        )
    }

    override fun invoke(report: NewReport) = onReportReady(report)
}
