package com.dalvitor.mediaportal.presentation.main.reports.export

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.createViewModelLazy
import app.base.BaseFragment
import app.newsfeed.adapter.ReportsViewModel
import app.util.ViewModelFactory
import app.util.setCloseNavigation
import com.dalvitor.mediaportal.R
import com.pdfview.PDFView
import javax.inject.Inject

class PreviewReportPdfFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory2: ViewModelFactory

    override val layoutId = R.layout.fragment_preview_report_pdf

    /**
     * Scoped to the activity's ViewModelStore, so this fragment reads the same ReportsViewModel
     * instance, and its report, as other fragments of that activity.
     */
    private val viewModel: ReportsViewModel by createViewModelLazy(
        ReportsViewModel::class,
        storeProducer = { requireActivity().viewModelStore },
        factoryProducer = { viewModelFactory },
    )

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.preview_report_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuShare -> {
                viewModel.shareReportFile()
                true
            }

            else -> false
        }
    }

    override fun onStart() {
        super.onStart()
        setHasOptionsMenu(true)
        setCloseNavigation(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getPdfShareIntent().observe(viewLifecycleOwner) {
            // If the current report has no file, no chooser is started.
            it.contentIfNotHandled?.let { intent ->
                viewModel.reportLiveData.value?.peekContent()?.file?.let { file ->
                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            requireContext(),
                            "com.dalvitor.mediaportal.provider",
                            file
                        )
                    )
                    startActivity(Intent.createChooser(intent, "Share Report"))
                }
            }
        }

        // Read once when the view is created rather than observed, so a report that arrives later
        // is not rendered here; with no report or file, nothing is loaded.
        val pdfFile = viewModel.reportLiveData.value?.peekContent()?.file
        pdfFile?.let {
            requireView().findViewById<PDFView>(R.id.pdfView)
                .U0(it)
                .V0()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
