/*
 * PDF export request states: Requested when export starts, then Started on completion or Failed.
 */
package export.state

sealed class ExportUrlState {
    object Failed: ExportUrlState()
    object Requested: ExportUrlState()
    object Started: ExportUrlState()
    class Error protected constructor(): ExportUrlState() {
        var exception: Exception? = null
            private set
    }
}
