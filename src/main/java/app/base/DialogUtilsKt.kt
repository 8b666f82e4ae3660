package app.base

import android.content.Context

fun (() -> Unit)?.invokeCallback(context: Context) = invokeAndDismiss(context)

/**
 * Invoke function and dismiss any dialogs.
 */
private fun (() -> Unit)?.invokeAndDismiss(context: Context) {
    // A null callback is skipped. The tracked dialog is dismissed only when the context is a
    // BaseActivity.
    this?.invoke()

    // Dismiss dialog if context is BaseActivity
    if (context is BaseActivity) {
        context.dismissDialog()
    }
}
