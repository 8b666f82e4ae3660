/*
 * Turns a failure into one modal dialog, chosen by the exception type in `showError` or by calling
 * a `show` method directly. Each dialog's button runs the given callback through `invokeCallback`,
 * which also dismisses the dialog tracked by the context when it is a `BaseActivity`. The context
 * must be an activity: dialogs need a window, and the force-update button casts it to `Activity`.
 */
package app.base

import android.app.Activity
import android.content.Context
import app.util.openInPlayStore
import app.util.showConfirmDialog
import app.util.showMessageDialog
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.error.ForcedUpdateRequiredException
import com.dalvitor.mediaportal.data.network.error.GenericErrorException
import com.dalvitor.mediaportal.data.network.error.NoNetworkException
import com.dalvitor.mediaportal.data.network.error.ServerMaintenanceException
import com.dalvitor.mediaportal.domain.models.ServerMaintenanceInfo
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import javax.inject.Inject

/**
 * Component to handle showing errors from application failures like network and server errors.
 */
class ErrorHandler @Inject constructor(private val context: Context) {

    fun showError(exception: Exception, canRetry: Boolean = false, callback: (() -> Unit)? = null) {
        // Retry label only when retry is allowed and a callback exists, e.g. `canRetry` true but
        // `callback` null gives OK. Only the application and unknown branches use it.
        val titleMessage = if (canRetry && callback != null) R.string.btn_retry else android.R.string.ok

        // Types are tested top to bottom and the first match wins; anything unmatched, including
        // `GenericErrorException`, gets the unknown-error dialog.
        when (exception) {
            is ServerMaintenanceException -> showMaintenance(exception.serverMaintenanceInfo, callback)
            is ForcedUpdateRequiredException -> showForceUpdate()
            is NoNetworkException -> showNoNetwork(callback)
            is ApplicationException -> showApplicationError(exception, titleMessage, callback)
            else -> showUnknownError(titleMessage, callback)
        }
    }

    fun showApplicationError(error: ApplicationException, title: Int, callback: (() -> Unit)?) {
        // Starts from the server's message, which may be null, and swaps in a local message when
        // the text contains either marker, ignoring case.
        var message = error.errorMessage

        error.errorMessage?.let {
            // Change error message for TypeError and RequestError
            if (it.contains("TypeError: Cannot read property", ignoreCase = true) ||
                    it.contains("RequestError", ignoreCase = true)) {
                message = context.getString(R.string.unknown_error_type_error_500)
            }
        }

        context.showMessageDialog(context.getString(R.string.unknown_error_title), message, context.getString(title), {
            callback.invokeCallback(context)
        })
    }

    fun showForceUpdate() {
        val message = context.getString(R.string.dialog_force_upgrade_message)
        val confirmLabel = context.getString(R.string.btn_update)
        val title = context.getString(R.string.dialog_force_upgrade_title)

        // Opens the store listing and runs no callback.
        context.showMessageDialog(title, message, confirmLabel, {
            (context as Activity).openInPlayStore()
        })
    }

    fun showGenericError(genericErrorException: GenericErrorException, retryCallback: () -> Unit, cancelCallback: (() -> Unit)?) {
        // Not cancelable, so the user must tap retry or cancel; both run their callback and
        // dismiss.
        context.showConfirmDialog(genericErrorException.title, genericErrorException.message, context.getString(R.string.btn_retry), {
            retryCallback.invokeCallback(context)
        }, context.getString(android.R.string.cancel), {
            cancelCallback.invokeCallback(context)
        }, cancelable = false)
    }

    fun showUnknownError(title: Int, callback: (() -> Unit)?) {
        // A body message is shown only with the retry label; the OK variant shows the title alone.
        context.showMessageDialog(context.getString(R.string.unknown_error_title), if (title == R.string.btn_retry) context.getString(R.string.unknown_error_message) else null, context.getString(title), {
            callback.invokeCallback(context)
        })
    }

    fun showNoNetwork(callback: (() -> Unit)?) {
        context.showMessageDialog(context.getString(R.string.no_network_title), context.getString(R.string.no_network_message), context.getString(android.R.string.ok), {
            // On the splash screen the button closes that activity instead of running the
            // callback.
            if (context is SplashActivity) context.finish() else callback.invokeCallback(context)
        })
    }

    fun showMaintenance(serverMaintenanceInfo: ServerMaintenanceInfo, callback: (() -> Unit)?) {
        val title = serverMaintenanceInfo.title
        val message = serverMaintenanceInfo.message

        // The button always reads retry, even when no callback was given.
        context.showMessageDialog(title, message, context.getString(R.string.btn_retry), {
            callback.invokeCallback(context)
        })
    }
}
