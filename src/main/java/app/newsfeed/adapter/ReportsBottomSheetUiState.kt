/*
 * Enabled flags for the report sheet's six buttons. Edit and delete start enabled; select, PDF
 * export, email and custom-link sharing start disabled.
 */
package app.newsfeed.adapter

data class ReportsBottomSheetUiState(
    val selectItemButton: ReportBottomSheetButtonUiState = ReportBottomSheetButtonUiState(),
    val exportPdfButton: ReportBottomSheetButtonUiState = ReportBottomSheetButtonUiState(),
    val sendEmailButton: ReportBottomSheetButtonUiState = ReportBottomSheetButtonUiState(),
    val shareCustomLinkButton: ReportBottomSheetButtonUiState = ReportBottomSheetButtonUiState(),
    val editButton: ReportBottomSheetButtonUiState = ReportBottomSheetButtonUiState(isEnabled = true),
    val deleteButton: ReportBottomSheetButtonUiState = ReportBottomSheetButtonUiState(isEnabled = true),
) {
    data class ReportBottomSheetButtonUiState(
        val isEnabled: Boolean = false,
    )
}
