/*
 * Add-to-reports sheet state: a loading flag, rows each wrapping a possibly null report, and a
 * reload flag.
 */
package app.newsfeed.adapter

import com.dalvitor.mediaportal.domain.models.NewReport

data class AddToReportsBottomSheetUiState(
    val isLoading: Boolean = false,
    val reports: List<ReportItemUiState> = emptyList(),
    val shouldReload: Boolean = false,
) {
    data class ReportItemUiState(
        val report: NewReport? = null,
    )
}
