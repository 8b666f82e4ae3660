package app.newsfeed.adapter

import com.dalvitor.mediaportal.domain.models.NewReport

internal class ReportSaveCallback(
    private val reportsViewModel: ReportsViewModel,
) : (NewReport) -> Unit {

    fun onReportReady(report: NewReport) {
        // Requires the selection state to be a CreateReportUiState with items to add. Otherwise
        // the cast or the non-null assertion throws.
        reportsViewModel.createReportsFromNewsFeeds(
            (reportsViewModel.newsFeedSelectionState.value as CreateReportUiState?)?.newsFeedItemsToAdd!!,
            listOf(report)
        )
    }

    override fun invoke(report: NewReport) = onReportReady(report)
}
