package export.viewmodel

import timber.log.Timber
import export.state.ExportReportState

/**
 * Error callback for sending the email: sets the report state to Failed, then passes the error to
 * Timber.d.
 */
internal class EmailErrorHandler(private val viewModel: ReportExportViewModel) :
    Function1<Throwable?, Unit?> {
    override fun invoke(error: Throwable?) {
        viewModel.setReportState(ExportReportState.Failed)
        Timber.e(error)
        return
    }
}
