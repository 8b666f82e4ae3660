package app.util

import android.content.Context

/**
 * Holds the application context for classes that are not injected with it directly.
 */
class ContextHelper(val context: Context)
