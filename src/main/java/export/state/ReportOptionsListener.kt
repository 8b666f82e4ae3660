/*
 * Callback contract for a report-options UI: it reports two compared
 * SavedReportFragment.ExportOption values with the current item name and ReportOption, and it
 * signals when a ReportOption is removed, edited or ready, or when the UI is dismissed or
 * cancelled.
 */
package export.state

import com.dalvitor.mediaportal.domain.models.ReportOption
import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment

interface ReportOptionsListener {
    fun onReportsCompared(exportOption1: SavedReportFragment.ExportOption, exportOption2: SavedReportFragment.ExportOption,
                          currentItemOptionName: String, currentReportOption: ReportOption)
    fun onReportOptionRemoved(reportOption: ReportOption)
    fun onDismiss()
    fun onReportOptionEdited(reportOption: ReportOption)
    fun onReportOptionReady(reportOption: ReportOption)
    fun onCancel()
}
