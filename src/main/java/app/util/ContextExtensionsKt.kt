package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.app.Activity
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.base.BaseActivity

/**
 * Height of the theme's action bar in pixels; 0 when the theme has none.
 */
fun Context.getActionBarHeight(): Int {
    val tv = TypedValue()
    return if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
    } else {
        0
    }
}

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * Hides the keyboard from the activity's focused view (or its window); other contexts have none.
 */
fun Context.hideSoftKeyboard() {
    val activity = this as? Activity ?: return
    val view = activity.currentFocus ?: activity.window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Shows the keyboard for the activity's focused view.
 */
fun Context.showSoftKeyboard() {
    val view = (this as? Activity)?.currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Opens the link outside the app (browser or the app that handles it).
 */
fun Context.openHyperlink(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * A one-button dialog. Shown on a BaseActivity it becomes that activity's tracked dialog, so
 * invokeCallback dismisses it.
 */
fun Context.showMessageDialog(title: String?, message: String?, buttonText: String, onClick: () -> Unit): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(buttonText) { _, _ -> onClick() }
        .create()
        .also { show(it) }

/**
 * A dialog with a positive and, when negativeText is given, a negative button.
 */
fun Context.showConfirmDialog(
    title: String?,
    message: String?,
    positiveText: String,
    positiveAction: () -> Unit,
    negativeText: String? = null,
    negativeAction: (() -> Unit)? = null,
    cancelable: Boolean = true
): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(positiveText) { _, _ -> positiveAction() }
        .apply { negativeText?.let { setNegativeButton(it) { _, _ -> negativeAction?.invoke() } } }
        .create()
        .also { show(it) }

/**
 * A two-button dialog: function runs on the positive button, dismissFunction on the negative one.
 */
fun Context.createTwoButtonDialog(
    title: String,
    message: String,
    positiveText: String,
    function: () -> Unit,
    negativeText: String,
    dismissFunction: () -> Unit
): AlertDialog = showConfirmDialog(title, message, positiveText, function, negativeText, dismissFunction)

private fun Context.show(dialog: AlertDialog) {
    (this as? BaseActivity)?.setDialog(dialog, true)
    dialog.show()
}

/**
 * Opens the share chooser for a text with its subject; the fragment gets the result under
 * requestCode.
 */
fun shareText(fragment: Fragment, subject: String, message: String, requestCode: Int) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, message)
    fragment.startActivityForResult(Intent.createChooser(intent, subject), requestCode)
}
