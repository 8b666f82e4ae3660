package app.newsfeed.adapter

/**
 * Outcome of saving a report: saved under a name, cancelled, or failed.
 */
sealed class ReportSaveResult {
    /** Indicates that the report was saved with a certain name **/
    class SavedResult(val reportName: String) : ReportSaveResult()

    /** Indicates that the report save operation was cancelled **/
    object CancelledResult : ReportSaveResult()

    /** Indicates that an error occurred while saving the report**/
    class SaveErrorResult(val exception: Exception) : ReportSaveResult()
}
