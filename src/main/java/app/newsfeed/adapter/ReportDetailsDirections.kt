/*
 * Supplies four argument-free navigation actions from the report details screen: edit, email,
 * export and preview. Each call returns a new ActionOnlyNavDirections that holds only the action
 * id and an empty arguments Bundle.
 */
package app.newsfeed.adapter

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class ReportDetailsDirections {
    companion object {
        fun actionToEditReport(): NavDirections = ActionOnlyNavDirections(R.id.action_reportDetailsFragment_to_editReportFragment)

        fun actionToEmailReport(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reportDetailsFragment_to_emailReportFragment)

        fun actionToExportReport(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reportDetailsFragment_to_exportReportFragment)

        fun actionToPreviewReport(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reportDetailsFragment_to_previewReportFragment)
    }
}
