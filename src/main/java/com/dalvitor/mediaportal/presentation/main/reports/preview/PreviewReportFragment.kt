/*
 * Shows an HTML preview of the current report and offers download, email and share actions. On
 * creation it asks the shared view model to produce the report. reportState then shows a
 * "generating" text while Empty, starts an HTML download when Loaded, and shows an error when
 * Failed. While resumed, DownloadManager completion broadcasts are passed to the view model. When
 * a file arrives on reportLiveData it is loaded into the WebView and the hidden menu items appear.
 * Sharing first fetches a custom link, builds a URL from its id and key, and then starts the share
 * intent the view model returns.
 */
package com.dalvitor.mediaportal.presentation.main.reports.preview

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.iterator
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.newsfeed.adapter.ReportsViewModel
import app.report.CustomLinkState
import receivers.BaseBroadcastReceiver
import app.report2.ReportActions
import app.report2.ReportState
import app.util.makeGone
import app.util.setCloseNavigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.CreateReportFormat

class PreviewReportFragment : BaseFragment() {

    /**
     * Kept so the reportLiveData observer can reveal the items later; if the menu is not created
     * yet it is null and the reveal is skipped.
     */
    private var optionsMenu: Menu? = null

    override val layoutId: Int = R.layout.fragment_preview_report

    private val viewModel: ReportsViewModel by createViewModelLazy(
        ReportsViewModel::class,
        storeProducer = { requireActivity().viewModelStore },
        factoryProducer = { viewModelFactory },
    )

    /**
     * Lazy, so the activity is read only after attachment; the cast throws ClassCastException if
     * the host is not an AppCompatActivity.
     */
    private val appCompatActivityProvider by lazy {
        activity as AppCompatActivity
    }

    private fun startRotateAnimations() {
        val rotateAnimationClockwise =
            AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_clockwise)
        val rotateAnimationCounterClockwise =
            AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_counter_clockwise)
        requireView().findViewById<ImageView>(R.id.imageCounterClockwise).startAnimation(
            rotateAnimationCounterClockwise
        )
        requireView().findViewById<ImageView>(R.id.imageClockwise).startAnimation(
            rotateAnimationClockwise
        )
    }

    /**
     * Applies to every item in the menu, including items other fragments or the activity added to
     * it.
     */
    private fun Menu.setMenuVisible(visible: Boolean) {
        this.iterator().forEach {
            it.isVisible = visible
        }
    }

    private fun observeReportState() {
        viewModel.reportState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ReportState.Failed -> {
                    errorComponent.showError(state.exception)
                }

                // The title is taken from currentReport, not from the state, because Empty carries
                // no data.
                ReportState.Empty -> {

                    requireView().findViewById<TextView>(R.id.textReportPreview).text = getString(
                        R.string.description_report_preview_generating,
                        viewModel.currentReport?.reportTitle
                    )
                }

                is ReportState.Loaded -> {
                    // Loaded only starts the download; the preview appears later, when the
                    // downloaded file comes through reportLiveData.
                    viewModel.downloadReport(
                        state.url,
                        state.reportTitle,
                        CreateReportFormat.HTML
                    )
                }
            }
        }
    }

    private fun observeReportLinks() {

        viewModel.getCustomLinkState().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { customLinkModel ->
                when (customLinkModel) {
                    is CustomLinkState.Failure -> {
                        mainActivity.showMessage(getString(R.string.generic_error))
                    }

                    is CustomLinkState.Loaded -> {
                        val customLink = customLinkModel.customLink
                        // The link is only built and shared when both id and key are present;
                        // otherwise the share tap has no visible effect.
                        if (customLink.id != null && customLink.key != null) {
                            val link = getString(
                                R.string.custom_link_backbone,
                                customLink.id,
                                customLink.key
                            )
                            viewModel.shareCustomLink(link)
                        }
                    }
                }
            }
        }

        // Each share intent is started at most once, because contentIfNotHandled consumes the
        // event.
        viewModel.getShareIntent().observe(viewLifecycleOwner) { it ->
            it.contentIfNotHandled?.let { intent ->
                startActivity(intent)
            }
        }
    }

    /**
     * Done in onCreate, so generation is requested once per fragment instance, not each time the
     * view is recreated; nothing starts if currentReport is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.currentReport?.let {
            viewModel.shareReportAsHtml(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_preview_report, menu)
        optionsMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // setNewReport runs before navigating, so the export screen finds this report in the
            // shared view model; with no current report the tap does nothing.
            R.id.action_download -> {
                viewModel.currentReport?.let {
                    viewModel.setNewReport(it)
                    val action = ReportActions.exportReportAction()
                    findNavController().navigate(action)
                    viewModel.resetDownloadState()
                }
            }

            R.id.action_send_email -> {
                val action = ReportActions.emailReportAction()
                findNavController().navigate(action)
            }

            R.id.action_share -> {
                viewModel.currentReport?.let {
                    viewModel.fetchCustomLink(it)
                }
            }

        }
        // Every branch falls through to the base result, so handled items are not reported as
        // consumed here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Paired with the registration in onResume; unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    override fun onPause() {
        super.onPause()
        requireContext().unregisterReceiver(downloadReceiver)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Items are hidden every time the menu is prepared; only the reportLiveData observer shows
        // them again.
        menu.setMenuVisible(false)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        setCloseNavigation(true)
        // Registered only while resumed, so a download that finishes while the fragment is paused
        // is not delivered here.
        requireContext().registerReceiver(
            downloadReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The bottom navigation is hidden here and nothing in this fragment shows it again.
        appCompatActivityProvider.findViewById<BottomNavigationView>(R.id.bottom_nav).makeGone()
        observeReportState()
        observeReportLinks()
        startRotateAnimations()

        viewModel.reportLiveData.observe(viewLifecycleOwner) {
            // This observer consumes the event, unlike the PDF screen, which only peeks. A report
            // handled here is not delivered again after the view is recreated.
            it.contentIfNotHandled?.let { reportModel ->
                reportModel.file?.path?.let {
                    requireView().findViewById<WebView>(R.id.webViewReport).apply {
                        settings.setAllowContentAccess(true)
                        settings.setAllowFileAccess(true)
                        isVerticalScrollBarEnabled = true
                        isHorizontalScrollBarEnabled = true
                        optionsMenu?.setMenuVisible(true)
                        requireView().findViewById<View>(R.id.layoutPreviewLoading).makeGone()
                        loadUrl("file:///$it")
                    }
                }
            }
        }
    }

    // Forwards finished-download broadcasts to the view model.
    private val downloadReceiver = object : BaseBroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            super.onReceive(context, intent)
            // Null intents are dropped; any other intent is forwarded as is.
            intent ?: return
            viewModel.onDownloadStatusIntent(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
