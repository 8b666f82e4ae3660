/*
 * Report screen outcomes: a loaded URL with title, a failure, or nothing.
 */
package app.report2

sealed class ReportState {

    class Loaded(val url: String, val reportTitle: String) : ReportState()
    class Failed(val exception: Exception) : ReportState()
    object Empty : ReportState()
}
