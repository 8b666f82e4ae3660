/*
 * Provides argument-free NavDirections for the action from the export report fragment to the
 * preview report fragment.
 */
package app.report

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R.id as NavigationIds

class ExportReportDirections {
    companion object {
        fun toPreviewReport(): NavDirections =
            ActionOnlyNavDirections(NavigationIds.action_exportReportFragment_to_previewReportFragment)
    }
}
