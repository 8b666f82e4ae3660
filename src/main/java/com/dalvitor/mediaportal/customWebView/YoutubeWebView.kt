package com.dalvitor.mediaportal.customWebView

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.util.extractVideoId
import app.video.VideoFullScreenListener

/**
 * Plays a YouTube item in the details: the embed page of the video id taken from the hyperlink that
 * the load listener hands over. Its full-screen view goes to the [VideoFullScreenListener].
 */
@SuppressLint("SetJavaScriptEnabled")
class YoutubeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseWebViewEmbed(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    private var fullScreenListener: VideoFullScreenListener? = null

    init {
        settings.javaScriptEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                fullScreenListener?.onEnterFullScreen(view)
            }

            override fun onHideCustomView() {
                fullScreenListener?.onExitFullScreen()
            }
        }
    }

    fun setVideoFullScreenListener(listener: VideoFullScreenListener) {
        fullScreenListener = listener
    }

    /** [hyperlink] gives the item's link when the view loads; the video id is read from it. */
    fun setLoadListener(hyperlink: () -> String) {
        loadUrl(EMBED_URL + hyperlink().extractVideoId())
    }

    fun reset() {
        stopLoading()
        loadUrl("about:blank")
    }

    fun pauseVideo() {
        onPause()
    }

    override fun onResume(owner: LifecycleOwner) {
        onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        onPause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroy()
    }

    companion object {
        private const val EMBED_URL = "https://www.youtube.com/embed/"
    }
}
