/*
 * Result of creating a report: Success carries the report name, Failure carries the exception, and
 * Empty carries nothing.
 */
package reportcreation

sealed class ReportCreateState {
    class Success(val reportName: String) : ReportCreateState()
    class Failure(val exception: Exception) : ReportCreateState()
    object Empty : ReportCreateState()
}
