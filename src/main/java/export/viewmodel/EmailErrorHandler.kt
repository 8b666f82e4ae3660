package export.viewmodel

import bj.a_2
import export.state.ExportReportState

/**
 * Error callback for sending the email: sets the report state to Failed, then passes the error to
 * a_2.d.
 */
internal class EmailErrorHandler(private val viewModel: ReportExportViewModel) :
    Function1<Throwable?, Unit?> {
    override fun invoke(error: Throwable?) {
        viewModel.setReportState(ExportReportState.Failed)
        a_2.d(error)
        return
    }
}
