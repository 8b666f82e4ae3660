/*
 * Callback contract returning two chosen SavedReportFragment.ExportOption values, or reporting
 * that the choice was cancelled.
 */
package export.state

import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment

interface ReportPickerListener {
    fun onCancel()
    fun onReportsChosen(exportOption1: SavedReportFragment.ExportOption, exportOption2: SavedReportFragment.ExportOption)
}
