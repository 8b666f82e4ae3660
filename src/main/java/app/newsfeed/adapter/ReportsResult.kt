package app.newsfeed.adapter

import com.dalvitor.mediaportal.domain.models.NewReport

/**
 * Various states of fetching reports.
 */
sealed class ReportsResult {
    /** Indicates that the reports were loaded, returns the loaded data**/
    class ReportsLoaded(val reports: List<NewReport>) : ReportsResult()

    /** Indicates that the reports are loading**/
    object ReportsLoading : ReportsResult()

    /** Indicates that no request was made **/
    object ReportsIdle : ReportsResult()

    /** Indicates that an error occurred while fetching reports**/
    class ReportsError(val exception: Exception) : ReportsResult()
}
