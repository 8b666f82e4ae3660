package app.reports

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import app.newsfeed.adapter.AddToReportsBottomSheetUiState
import app.newsfeed.adapter.ReportsViewModel
import app.util.makeGone
import app.util.makeVisible
import export.state.BaseBottomSheetDialogFragment

class AddToReportBottomSheet(
    defaultHeight: Int,
    private val reportsViewModel: ReportsViewModel,
    private val onAddToReportListener: AddToReportAdapter.OnAddToReportListener,
    private val onAddAndCreateReportClicked: () -> Unit
    ) : BaseBottomSheetDialogFragment(defaultHeight = defaultHeight) {

    private lateinit var addToReportRvAdapter: AddToReportAdapter
    override val layoutId: Int get() {
        return com.dalvitor.mediaportal.R.layout.bottom_sheet_add_to_report
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setDialogContent(view: View) {
        super.setDialogContent(view)
        addToReportRvAdapter = AddToReportAdapter(onAddToReportListener)
        view.findViewById<RecyclerView>(R.id.rvReports).adapter = addToReportRvAdapter
        // The caller's callback runs first, and then the sheet closes.
        view.findViewById<View>(R.id.addAndCreateReport).setOnClickListener {
            onAddAndCreateReportClicked()
            dismiss()
        }
    }

    override fun bindViews(view: View) {
        // Observing with this ties updates to the fragment's lifecycle. Each emission may start a
        // reload, replace the rows and switch the progress bar.
        reportsViewModel.getAddToReportsUiState().observe(this) { reportUiState ->

            refreshReports(reportUiState.shouldReload)
            // An empty list is ignored, so rows already shown stay on screen instead of being
            // cleared.
            submitReports(reportUiState.reports)
            toggleLoadingViews(view, reportUiState.isLoading)
        }
    }

    private fun refreshReports(shouldReload: Boolean) {
        // A reload is requested only when the state asks for one, so it does not repeat on every
        // emission.
        if (shouldReload) {
            reportsViewModel.loadReportsForList()
        }
    }

    private fun submitReports(reports: List<AddToReportsBottomSheetUiState.ReportItemUiState>) {
        if (reports.isNotEmpty()) {
            addToReportRvAdapter.setReports(reports)
        }
    }

    private fun toggleLoadingViews(view: View, isLoading: Boolean) {
        // While loading, the progress bar takes the list's place. Otherwise the list shows and the
        // bar is gone.
        if (isLoading) {
            view.findViewById<ProgressBar>(R.id.pbAddToReport).makeVisible()
            view.findViewById<RecyclerView>(R.id.rvReports).makeGone()
        } else {
            view.findViewById<ProgressBar>(R.id.pbAddToReport).makeGone()
            view.findViewById<RecyclerView>(R.id.rvReports).makeVisible()
        }
    }
}
