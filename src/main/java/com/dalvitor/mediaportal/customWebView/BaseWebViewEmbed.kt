/*
 * WebView base that reports taps on embedded content: each touch ending in ACTION_UP calls the
 * trackTapEmbed callback, and then normal WebView touch handling runs.
 */
package com.dalvitor.mediaportal.customWebView

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.lifecycle.LifecycleObserver
import com.dalvitor.mediaportal.customUI.LollipopFixedWebView

open class BaseWebViewEmbed @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LollipopFixedWebView(context, attrs, defStyleAttr), LifecycleObserver {
  /**
   * Does nothing until a caller assigns a tracker, such as through setupWebView.
   */
  var trackTapEmbed: () -> Unit = {}

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if (event?.action == MotionEvent.ACTION_UP) {
      trackTapEmbed()
    }
    return super.onTouchEvent(event)
  }
}
