/*
 * Single callback that passes the SavedReportFragment.SendStatus of a selected report.
 */
package export.state

import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment

interface ReportSelectionListener {
    fun onReportSelected(sendStatus: SavedReportFragment.SendStatus)
}
