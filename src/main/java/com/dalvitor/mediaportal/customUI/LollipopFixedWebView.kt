/*
 * WebView built on a configuration context made from an empty Configuration rather than the
 * caller's own configuration. It is also made focusable, including in touch mode.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView created on a context with a default configuration.
 */
open class LollipopFixedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : WebView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr, defStyleRes) {

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
