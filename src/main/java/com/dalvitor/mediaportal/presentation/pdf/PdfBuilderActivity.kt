/*
 * Hosts a WebView that shows an exported report and, on request, emails it. onCreate reads the
 * export parameters from the launching intent into exportDetails, asks the view model to export
 * (and optionally email) the report, and observes two LiveData streams: urlState drives loading
 * the result URL and the building overlay, and reportState drives the email progress toast and its
 * error dialogs. WebView callbacks switch visibility between the overlay and the page and send
 * every navigation back through openUrl. Back and up both finish with the email status written
 * into the result intent, and the download menu item fetches fileName after a storage permission
 * check.
 */
package com.dalvitor.mediaportal.presentation.pdf

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.base.BaseActivity
import app.logging.logDebug
import app.permissions.PermissionRequester
import app.util.downloadFile
import app.util.makeGone
import app.util.makeVisible
import app.util.showToast
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.R.id as NavigationIds
import com.dalvitor.mediaportal.customUI.LollipopFixedWebView
import com.dalvitor.mediaportal.data.network.error.GenericErrorException
import com.dalvitor.mediaportal.domain.models.ExportDetails
import export.state.ExportReportState
import export.state.ExportUrlState
import export.viewmodel.ReportExportViewModel

class PdfBuilderActivity(
        override val layoutId: Int = com.dalvitor.mediaportal.R.layout.activity_pdf_builder
) : BaseActivity() {
    /**
     * Built from the base activity's viewModelFactory; the same instance outlives configuration
     * changes, so fileName and both states survive rotation.
     */
    private val viewModel by viewModels<ReportExportViewModel> { viewModelFactory }
    /**
     * Assigned only in onCreateOptionsMenu; handleViewState checks isInitialized because Started
     * can arrive before the menu exists.
     */
    lateinit var menu: Menu
    /**
     * Set once any page finishes loading; onBackPressed turns it into RESULT_OK instead of
     * RESULT_CANCELED.
     */
    private var pageLoaded = false
    /**
     * Kept so back and up can cancel the pending hide of the sent toast before the activity
     * finishes.
     */
    private var mTimer: CountDownTimer? = null
    /**
     * Filled in onCreate from intent extras and reused by retryAction and sendAction to repeat the
     * same request.
     */
    lateinit var exportDetails: ExportDetails
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Returns the cached view, or looks it up and caches it; a missing id gives null and is not
     * cached, so the next call searches again.
     */
    fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }



    @SuppressLint("VisibleForTests")
    private fun handleExportState(state: ExportReportState) {
        // Error and Failed hide UI before showing a dialog; Sent is reset to Idle right after the
        // toast, so a re-delivered Sent, for example after rotation, does not show it again.
        when (state) {
            is ExportReportState.Error -> {
                (findViewCached(R.id.view_building_layout) as LinearLayout).makeGone()
                state.exception?.let { errorComponent.showError(it) }
            }
            is ExportReportState.Sent -> {
                showEmailSentToast()
                with(viewModel) { setReportState(ExportReportState.Idle) }
            }
            is ExportReportState.Sending -> (findViewCached(R.id.view_custom_toast)!!).makeVisible()
            is ExportReportState.Failed -> {
                (findViewCached(R.id.view_custom_toast)!!).makeGone()
                val title = getString(R.string.export_email_dialog_failed_tile)
                val message = getString(R.string.export_email_dialog_failed_message)
                // The dialog's action is sendAction, so retrying resends the email with the same
                // exportDetails; dismissing it does nothing.
                errorComponent.showGenericError(GenericErrorException(title, message), sendAction) { }
            }
            // The export gave up after the three-minute limit: the overlay goes and the retry dialog shows.
            is ExportReportState.TimedOut -> handleViewState(ExportUrlState.Failed)
            else -> {
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        // JavaScript and DOM storage are on; built-in zoom is enabled but its on-screen buttons
        // are hidden, which leaves pinch zoom.
        with(findViewCached(R.id.pdfWebView) as LollipopFixedWebView) {
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.javaScriptEnabled = true
            settings.displayZoomControls = false
            settings.domStorageEnabled = true
        }
    }

    // PDFs are shown through the Google Docs viewer, since the WebView cannot render them itself
    private fun openUrl(url: String) {
        if (url.endsWith(".pdf") && !url.startsWith("https://docs.google.com/gview?embedded=true&url=")) {
            viewModel.fileName = url
            (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).loadUrl("https://docs.google.com/gview?embedded=true&url=${url}")
        } else (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).loadUrl(url)
    }

    @SuppressLint("VisibleForTests")
    private fun handleViewState(state: ExportUrlState) {
        // Requested shows the building overlay; onPageFinished hides it once a page loads, and
        // Failed and Error hide it here.
        when (state) {
            is ExportUrlState.Requested -> {
                (findViewCached(R.id.view_building_layout) as LinearLayout).visibility = View.VISIBLE
            }
            is ExportUrlState.Started -> {
                // A PDF fileName goes through the same viewer prefix as openUrl and reveals the
                // download item; anything else loads directly and leaves the item as it is.
                if (viewModel.fileName.endsWith(".pdf")) {
                    (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).loadUrl("https://docs.google.com/gview?embedded=true&url=${viewModel.fileName}")

                    val item = if (::menu.isInitialized) menu.findItem(NavigationIds.download_menu) else null
                    item?.isVisible = true

                } else (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).loadUrl(viewModel.fileName)
            }

            is ExportUrlState.Failed -> {
                (findViewCached(R.id.view_building_layout) as LinearLayout).makeGone()
                val title = getString(R.string.pdf_error_title)
                val message = getString(R.string.pdf_error_message_retry)
                // Retry repeats the export through retryAction; dismissing leaves via
                // onBackPressed, so the result still carries the current email status.
                errorComponent.showGenericError(GenericErrorException(title, message), retryAction) {
                    onBackPressed()
                }
            }
            is ExportUrlState.Error -> {
                (findViewCached(R.id.view_building_layout) as LinearLayout).makeGone()
                // When the state carries no exception, no dialog appears, but the overlay is still
                // hidden.
                state.exception?.let { errorComponent.showError(it) }
            }
            else -> {
            }
        }
    }

    private fun setupWebViewListeners() {

        (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // A console error containing this text reloads fileName through openUrl, which
                // wraps it again if it is a bare PDF URL.
                if (consoleMessage?.message()?.contains("Uncaught TypeError") == true) {
                    openUrl(viewModel.fileName)
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }

        (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Any finished page, the viewer page included, counts as loaded for the activity
                // result.
                pageLoaded = true
                super.onPageFinished(view, url)
                (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).makeVisible()
                (findViewCached(R.id.view_building_layout) as LinearLayout?)?.let { it.makeGone() }
            }

            // The WebView stays hidden between onPageStarted and onPageFinished, so a
            // half-rendered page is not shown.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                (findViewCached(R.id.pdfWebView) as LollipopFixedWebView).makeGone()
                super.onPageStarted(view, url, favicon)
            }

            @SuppressLint("VisibleForTests")
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Opens the same retry dialog as ExportUrlState.Failed for each failed request the
                // WebView reports.
                val title = getString(R.string.pdf_error_title)
                val message = getString(R.string.pdf_error_message_retry)
                errorComponent.showGenericError(GenericErrorException(title, message), retryAction) {
                    onBackPressed()
                }
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Used on API 24 and above; returning true stops the WebView from navigating on
                // its own, and openUrl loads the target instead, wrapping bare PDF links.
                val url = request.url.toString()
                logDebug("shouldOverrideUrlLoading $url N")
                openUrl(url)
                return true

            }

            // The older String overload, used below API 24, with the same routing.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                logDebug("shouldOverrideUrlLoading $url")
                return true
            }
        }
    }

    private fun showEmailSentToast() {
        // Turns the progress toast shown during Sending into a finished one: the spinner is
        // hidden, and the sent icon and text are shown.
        val rBar = (findViewCached(R.id.view_custom_toast)!!).findViewById<ProgressBar>(R.id.toast_progress_bar)
        rBar.makeGone()
        val rDismiss = (findViewCached(R.id.view_custom_toast)!!).findViewById<ImageView>(R.id.toast_sent_image_icon)
        rDismiss.makeVisible()
        val rMessage = (findViewCached(R.id.view_custom_toast)!!).findViewById<TextView>(R.id.toast_sent_text)
        rMessage.text = getString(R.string.email_sent)
        // Counts 3000 ms with 1000 ms ticks that do nothing; only onFinish matters, and it hides
        // the toast after three seconds.
        mTimer = object : CountDownTimer(3000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                (findViewCached(R.id.view_custom_toast)!!).makeGone()
            }
        }
        mTimer?.start()

    }

    /**
     * Skipped when prospectIds is null; repeats onCreate's export with the same parameters except
     * the fourth argument, which is true here and false there.
     */
    private val retryAction: () -> Unit = {
        exportDetails.prospectIds?.let {
            viewModel.exportReport(it, exportDetails.reportTitle, exportDetails.reportSummary, true, exportDetails.sortByAsc, exportDetails.sortBy, exportDetails.groupBy)
        }
    }
    private fun requestStoragePermission() {

        val multiplePermissionRequester = PermissionRequester(supportFragmentManager)


        // The subscription is held in the base activity's stopDisposables.
        stopDisposables.add(
                multiplePermissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                    val granted = it.isGranted()
                    val showRationale = it.shouldShowRationale()

                    // Granted downloads fileName. A denial that still allows a rationale does
                    // nothing, and a denial with no rationale, as after a permanent refusal, shows
                    // a toast pointing to settings.
                    if (granted) {
                        downloadFile(viewModel.fileName)
                    } else if (!showRationale) {
                        showToast("Please go to setting to enable the permission")
                    }
                }
        )
    }

    private val sendAction: () -> Unit = {
        exportDetails.prospectIds?.let {
            // Resends the email with the email grouping; skipped when prospectIds is null.
            viewModel.sendReportEmail(it, exportDetails.reportTitle, exportDetails.reportSummary, exportDetails.sortByAsc, exportDetails.sortBy, exportDetails.groupByEmail)
        }
    }

    override fun onBackPressed() {
        // Stops the sent-toast timer so its onFinish does not run on a finishing activity.
        mTimer?.cancel()
        viewModel.apply {
            // Sending also clears the view model's disposables. Sending and Failed each add a
            // status extra to the launch intent, which goes back as result data along with its
            // original extras.
            when (reportState.value) {
                is ExportReportState.Sending -> {
                    clearDisposables()
                    intent.putExtra("com.isential.email.sending.status", "com.isential.email.sending.status.sending")
                }
                is ExportReportState.Failed -> {
                    intent.putExtra("com.isential.email.sending.status", "com.isential.email.sending.status.failed")
                }
                else -> {
                }
            }
        }
        // RESULT_OK only after some page has finished loading; otherwise RESULT_CANCELED with the
        // same intent.
        if (pageLoaded) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        overridePendingTransition(com.dalvitor.mediaportal.R.anim.fade_in, com.dalvitor.mediaportal.R.anim.no_animation)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached before any request, so states posted by the requests below reach
        // the handlers once the activity is started.
        viewModel.reportState.observe(this, Observer(::handleExportState))
        viewModel.urlState.observe(this, Observer(::handleViewState))

        // Each extra except the prospect ids falls back to an empty string when absent.
        exportDetails = ExportDetails(
                intent.getStringExtra("com.dalvitor.saved.prospectids").toString(),
                intent.getStringExtra("com.dalvitor.saved.export.title") ?: "",
                intent.getStringExtra("com.dalvitor.saved.export.summary") ?: "",
                intent.getStringExtra("com.dalvitor.saved.export.sortBy") ?: "",
                intent.getStringExtra("com.dalvitor.saved.export.sortAsc") ?: "",
                intent.getStringExtra("com.dalvitor.saved.export.groupByPDF") ?: "",
                intent.getStringExtra("com.dalvitor.saved.export.groupByEMAIL") ?: "")

        with(exportDetails) {
            prospectIds?.let {
                // With the email flag set, the email request goes first; the export for display is
                // requested either way.
                if (intent.getBooleanExtra("com.dalvitor.saved.export.email.selected", false)) {
                    viewModel.sendReportEmail(it, reportTitle, reportSummary, sortByAsc, sortBy, groupByEmail)
                }
                viewModel.exportReport(it, reportTitle, reportSummary, false, sortByAsc, sortBy, groupBy)
            }
        }
        // Listeners and settings are applied after the requests are issued; the page loads when
        // urlState reaches Started.
        setupWebViewListeners()
        configureWebView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pdf_menu, menu)
        this.menu = menu
        // The download item stays hidden until there is a fileName; otherwise it keeps its state
        // from the menu resource.
        if (viewModel.fileName.isEmpty()) {
            val item = this.menu.findItem(NavigationIds.download_menu)
            item?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Same status extras as onBackPressed, but the result is always RESULT_CANCELED, even
            // when a page has loaded.
            android.R.id.home -> {
                mTimer?.cancel()
                viewModel.apply {
                    when (reportState.value) {
                        is ExportReportState.Sending -> {
                            clearDisposables()
                            intent.putExtra("com.isential.email.sending.status", "com.isential.email.sending.status.sending")
                        }
                        is ExportReportState.Failed -> {
                            intent.putExtra("com.isential.email.sending.status", "com.isential.email.sending.status.failed")
                        }
                        else -> {
                        }
                    }
                }
                setResult(Activity.RESULT_CANCELED, intent)
                overridePendingTransition(com.dalvitor.mediaportal.R.anim.fade_in, com.dalvitor.mediaportal.R.anim.no_animation)
                finish()
            }

            NavigationIds.download_menu -> {

                // With a blank fileName the tap does nothing, but it is still consumed.
                if (!this.viewModel.fileName.isBlank()) {
                    requestStoragePermission()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        // Replaces the up arrow with a cross icon each time the activity resumes.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_cross_grey_active)
    }

    override fun onDestroy() {
        // clearCache(true) also removes the WebView's disk cache; the cached lookup still finds
        // the view after super.onDestroy.
        super.onDestroy()
        (findViewCached(R.id.pdfWebView) as LollipopFixedWebView?)?.clearCache(true)
    }

    companion object
}
