package com.dalvitor.mediaportal.presentation.main.reports.export

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import html.toHtml
import app.newsfeed.adapter.ReportsViewModel
import app.report.ExportReportDirections
import app.report.ExportState
import app.report.TextState
import app.report.UiMessage
import app.util.setCloseNavigation
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.CreateReportFormat
import receiver.BaseBroadcastReceiver

class ExportReportFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_export_report
    /**
     * Scoped to the activity's store, so report state survives leaving this screen and is shared
     * with it.
     */
    private val viewModel: ReportsViewModel by createViewModelLazy(
        ReportsViewModel::class,
        ExportActivityStoreSupplier(this)
    ) { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCloseNavigation(true)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume; unregistering a receiver that was never registered throws, and
        // broadcasts arriving while paused are missed.
        requireContext().unregisterReceiver(downloadReceiver)
    }

    override fun onResume() {
        super.onResume()
        requireContext().registerReceiver(
            downloadReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    private val downloadReceiver: BaseBroadcastReceiver = object : BaseBroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            super.onReceive(context, intent)
            // A null intent is ignored.
            intent?.let { viewModel.onDownloadStatusIntent(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startLoadingAnimations()
        viewModel.reportLiveData.observe(viewLifecycleOwner) {
            // getContentIfNotHandled yields the report once, so recreating the view does not start
            // a second PDF export.
            it.getContentIfNotHandled()?.let { singleReport ->
                viewModel.createReportWithDefaultName(singleReport, CreateReportFormat.PDF)
                viewModel.showReportProcessing(singleReport)
            }
        }
        viewModel.textState.observe(viewLifecycleOwner) { textState ->
            if (textState is TextState.Text) {
                val instructionMessage = requireView().findViewById<TextView>(R.id.instructionMessage)
                val htmlString = textState.text.toHtml(0)
                instructionMessage.text = htmlString
            }
        }
        viewModel.exportState.observe(viewLifecycleOwner) {
            it.getContentIfNotHandled()?.let { exportState ->
                when (exportState) {
                    is ExportState.Failure -> {
                        // An exception without a message shows no dialog.
                        exportState.exception.message?.let { it1 -> showErrorMessage(it1) }
                    }
                    is ExportState.Success -> {
                        // A successful export is downloaded in the same PDF format it was created
                        // with.
                        viewModel.downloadReport(
                            exportState.downloadUrl,
                            exportState.reportName,
                            CreateReportFormat.PDF
                        )
                    }
                }
            }
        }
        viewModel.messageState.observe(viewLifecycleOwner) {
            it.getContentIfNotHandled()?.let { uiMessage ->
                val result = viewModel.reportLiveData.value?.peekContent() ?: return@observe
                when (uiMessage) {
                    is UiMessage.ResourceMessage ->
                        requireMainActivity().showSuccessMessage(
                            getString(
                                uiMessage.stringId,
                                result.reportTitle
                            )
                        )
                }
            }
        }
        viewModel.navigateState.observe(viewLifecycleOwner) {
            (it.getContentIfNotHandled() ?: return@observe).also {
                // The event is consumed once, so coming back to this view does not navigate again.
                findNavController().navigate(ExportReportDirections.toReportsFragment())
            }
        }
    }

    private fun startLoadingAnimations() {
        val rotateClockwise = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_clockwise)

        val rotateCounterClockwise =
            AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_counter_clockwise)

        val smallCircleView = requireView().findViewById<ImageView>(R.id.smallCircleView)
        // The two circles spin in opposite directions as the loading indicator.
        smallCircleView.startAnimation(rotateCounterClockwise)

        val circleView = requireView().findViewById<ImageView>(R.id.circleView)
        circleView.startAnimation(rotateClockwise)
    }

    private fun showErrorMessage(reason: String) {
        AlertDialog.Builder(requireContext())
            .setMessage(reason)
            .setPositiveButton(R.string.ok, null)
            .create()
            .show()
    }
}
