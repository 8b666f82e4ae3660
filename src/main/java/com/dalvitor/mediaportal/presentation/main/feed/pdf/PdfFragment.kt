/*
 * Shows a news feed item's link in a WebView and lets the user download it as a file. Every URL,
 * the first one and every link the page follows, goes through loadPdfUrl. Any URL containing
 * ".pdf" is stored in the presenter's title and shown inside the Google Docs viewer, and any other
 * URL loads directly. The download menu item works only after such a URL has been stored: it asks
 * for storage write permission and, once it is granted, downloads the stored URL and tracks the
 * download for the item.
 */
package com.dalvitor.mediaportal.presentation.main.feed.pdf

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import app.base.BaseFragment
import app.pdf.PdfDownloadPresenter
import app.pdf.PdfFragmentArgs
import app.permissions.PermissionRequester
import app.util.downloadFile
import app.util.makeGone
import app.util.makeVisible
import app.util.showToast
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.fragment_pdf_view.*

class PdfFragment(override val layoutId: Int = R.layout.fragment_pdf_view) : BaseFragment() {
    private val viewModel: PdfFragmentArgs by navArgs()

    private val sharedViewModel: PdfDownloadPresenter by viewModels { viewModelFactory }

    private fun requestStoragePermission() {
        val permissionRequester = PermissionRequester(requireActivity().supportFragmentManager)
        // The subscription is kept in stopDisposables, so its lifetime follows that collection.
        stopDisposables.add(
            permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
                when {
                    permission.isGranted() -> {
                        activity?.let {
                            // The stored title is passed to the download; it holds the last URL
                            // that contained ".pdf".
                            it.downloadFile(sharedViewModel.title)
                        }
                        sharedViewModel.trackDownload(viewModel.newsFeed)
                    }
                    // When a rationale should be shown, nothing happens and the user can press
                    // download again.
                    permission.shouldShowRationale() -> {
                    }
                    else -> {
                        activity?.let {
                            it.showToast("Please go to setting to enable the permission")
                        }
                    }
                }
            })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        with(pdfWebView.settings) {
            setSupportZoom(true)
            builtInZoomControls = true
            javaScriptEnabled = true
            displayZoomControls = false
        }
        // The item's own link (its PDF) goes through the viewer rewrite too, which also enables the
        // download.
        loadPdfUrl(viewModel.newsFeed.hyperlink)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.pdf_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.download_menu -> {
                // A blank title means no PDF URL has been loaded yet, so the press is consumed
                // without asking for permission.
                if (sharedViewModel.title.isNotBlank()) requestStoragePermission()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onViewCreated(view, savedInstanceState)
        // The client is set before the first load, so that load also shows and hides the progress
        // bar and its links are intercepted.
        setupWebViewClient()
        setupWebView()
    }

    private fun setupWebViewClient() {
        pdfWebView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from following the link itself; loadPdfUrl loads it
            // instead, and the second override covers the older callback form.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = true.also {
                loadPdfUrl(request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String) = true.also {
                loadPdfUrl(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar?.makeVisible()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar?.makeGone()
                super.onPageFinished(view, url)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadPdfUrl(url: String) {
        pdfWebView?.let {
            // The test matches anywhere in the URL, so "report.pdf?v=2" is rewritten too. The URL
            // is encoded so that its own query survives as a single parameter of the viewer.
            if (url.contains(".pdf")) {
                sharedViewModel.title = url
                pdfWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(url)}")
            } else pdfWebView.loadUrl(url)
        }
    }

    companion object
}
