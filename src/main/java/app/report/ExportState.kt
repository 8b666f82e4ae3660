/*
 * Export outcome: a download URL and report name, or the exception.
 */
package app.report

sealed class ExportState {

    class Success(val downloadUrl: String, val reportName: String) : ExportState()

    class Failure(val exception: Exception) : ExportState()
}
