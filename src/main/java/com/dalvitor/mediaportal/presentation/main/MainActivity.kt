package com.dalvitor.mediaportal.presentation.main

import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import app.newsfeed.adapter.ReportsViewModel
import app.reports.AddToReportAdapter
import app.reports.AddToReportBottomSheet
import app.util.showToast
import com.google.android.material.snackbar.Snackbar
import com.dalvitor.mediaportal.R

/**
 * The main screen: toolbar, the main navigation host and the bottom navigation.
 */
class MainActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_main

    // reports: the add-to-report sheet of the feed screens
    private var addToReportSheet: AddToReportBottomSheet? = null

    /**
     * Shows the user's reports; a tap hands the report to [listener], "add and create report" runs
     * [onAddAndCreate]. The sheet shares the activity's ReportsViewModel with the report screens.
     */
    fun showAddToReport(listener: AddToReportAdapter.OnAddToReportListener, onAddAndCreate: () -> Unit) {
        dismissAddToReport()
        val reportsViewModel = ViewModelProvider(this, viewModelFactory)[ReportsViewModel::class.java]
        addToReportSheet = AddToReportBottomSheet(resources.displayMetrics.heightPixels / 2, reportsViewModel, listener, onAddAndCreate)
            .also { it.show(supportFragmentManager, "AddToReportBottomSheet") }
    }

    fun showReportOptions(listener: AddToReportAdapter.OnAddToReportListener, onAddAndCreate: () -> Unit) =
        showAddToReport(listener, onAddAndCreate)

    fun dismissAddToReport() {
        addToReportSheet?.takeIf { it.isAdded }?.dismiss()
        addToReportSheet = null
    }

    /** Feed items went into a report: the sheet closes. */
    fun onReportAdded() = dismissAddToReport()

    // messages of the report screens: a snackbar when isSnack, otherwise a toast
    fun showMessage(message: String, isSnack: Boolean = false) {
        if (isSnack) Snackbar.make(findViewById(R.id.nav_host_fragment), message, Snackbar.LENGTH_LONG).show() else showToast(message)
    }

    fun showSuccessMessage(message: String, isSnack: Boolean = false) = showMessage(message, isSnack)

    fun showErrorMessage(message: String, isSnack: Boolean = false) = showMessage(message, isSnack)
}
