package app.newsfeed.adapter

/**
 * Various states of fetching reports.
 */
sealed class ReportOperationResult {
    /** Indicates the total number of items.**/
    class CountResult(val totalItems: Int) : ReportOperationResult()

    /** Indicates that there is no data.**/
    object EmptyResult : ReportOperationResult()

    /** Indicates an error**/
    class ErrorResult(val exception: Exception) : ReportOperationResult()
}
