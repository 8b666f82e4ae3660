/*
 * Supplies navigation directions from the report preview screen to its email and export screens,
 * each carrying only an action id with no arguments.
 */
package app.report2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class ReportActions {
    companion object {

        fun emailReportAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_previewReportFragment_to_emailReportFragment)

        fun exportReportAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_previewReportFragment_to_exportReportFragment)
    }
}
