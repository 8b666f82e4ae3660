/*
 * Report outcome: idle, success with item count and name, or failure.
 */
package app.feed

sealed interface ReportResult {
    object ReportIdle : ReportResult
    class ReportSuccess(val noOfItems: Int, val reportName: String): ReportResult
    class ReportFailure(val exception: Exception): ReportResult
}
