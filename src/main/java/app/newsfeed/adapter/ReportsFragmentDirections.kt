/*
 * Builds argument-free navigation actions from the reports screen to report creation or report
 * details, using fixed action ids.
 */
package app.newsfeed.adapter

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class ReportsFragmentDirections {
    companion object {
        fun toCreateReport(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reportsFragment_to_nav_create_report)

        fun toReportDetails(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reportsFragment_to_reportDetailsFragment)
    }
}
