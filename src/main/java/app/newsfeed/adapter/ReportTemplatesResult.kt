package app.newsfeed.adapter

import com.dalvitor.mediaportal.domain.models.ReportTemplate

/**
 * Various states of fetching report templates.
 */
sealed class ReportTemplatesResult {
    /** Indicates that the report templates were loaded, returns the loaded data**/
    class TemplatesLoaded(val reportTemplates: List<ReportTemplate>) : ReportTemplatesResult()

    /** Indicates that the report templates are loading**/
    object TemplatesLoading : ReportTemplatesResult()

    /** Indicates that no request was made **/
    object TemplatesIdle : ReportTemplatesResult()

    /** Indicates that an error occurred while fetching the report templates**/
    class TemplatesError(val exception: Exception) : ReportTemplatesResult()
}
