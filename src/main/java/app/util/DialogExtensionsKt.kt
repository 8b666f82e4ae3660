package app.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.topics.ui.BottomConfirmDialogFragment
import app.topics.ui.LoadingDialog
import app.topics.ui.SingleInputDialogFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.services.AppShareReceiver

/**
 * The screens' dialogs: one-button builders that the caller shows (and may show again with another
 * title and message), the loading dialog that the caller shows and dismisses, and the app's own
 * dialog fragments shown at once on this activity. The names are the callers' own; they share one body.
 */
fun Context.showAlertDialog(
    title: String?,
    message: String?,
    buttonText: String = getString(R.string.ok),
    onPositiveClick: () -> Unit = {}
): AlertDialog.Builder =
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(buttonText) { _, _ -> onPositiveClick() }

fun Context.createSimpleDialog(message: String?): AlertDialog.Builder = showAlertDialog(null, message)

fun FragmentActivity.createSimpleDialog(title: String, message: String, buttonText: String): AlertDialog.Builder =
    showAlertDialog(title, message, buttonText)

fun FragmentActivity.createSimpleDialog(title: String, message: String, positiveText: String, onPositiveCallback: () -> Unit): AlertDialog.Builder =
    showAlertDialog(title, message, positiveText, onPositiveCallback)

fun FragmentActivity.createConfirmDialog(title: String, message: String, buttonText: String, action: () -> Unit): AlertDialog.Builder =
    showAlertDialog(title, message, buttonText, action)

fun FragmentActivity.createErrorDialog(
    title: String? = null,
    message: String? = null,
    confirmBtnTxt: String = getString(R.string.ok),
    action: () -> Unit
): AlertDialog.Builder = showAlertDialog(title, message, confirmBtnTxt, action)

fun FragmentActivity.showLoadingDialog(message: String? = null): LoadingDialog = LoadingDialog().setTitle(message)

fun FragmentActivity.newTitledDialogFragment(title: String? = null): LoadingDialog = showLoadingDialog(title)

fun FragmentActivity.showSingleInputDialog(
    title: String,
    descriptionTitle: String,
    hint: String,
    buttonLabel: String,
    confirmAction: (String) -> Unit
): SingleInputDialogFragment = SingleInputDialogFragment()
    .setTitle(title)
    .setMessage(descriptionTitle)
    .setHint(hint)
    .setConfirm(buttonLabel) { confirmAction(it.orEmpty()) }
    .also { it.show(supportFragmentManager, "SingleInputDialog") }

fun FragmentActivity.showSingleInputDialog(title: String, message: String, hint: String, positiveAction: (String) -> Unit): SingleInputDialogFragment =
    showSingleInputDialog(title, message, hint, getString(R.string.ok), positiveAction)

fun FragmentActivity.showBottomSheetConfirm(title: String, buttonLabel: String, confirmAction: () -> Unit): BottomConfirmDialogFragment =
    BottomConfirmDialogFragment()
        .setTitle(title)
        .setConfirm(buttonLabel, confirmAction)
        .also { it.show(supportFragmentManager, "BottomConfirmDialog") }

/** Copyright-restricted content is shared only after the user accepts the notice. */
fun Context.showCopyrightDialog(onAccept: () -> Unit): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(R.string.copyright_restricted)
        .setMessage(R.string.sharing_content_right_message)
        .setPositiveButton(R.string.ok) { _, _ -> onAccept() }
        .setNegativeButton(R.string.cancel, null)
        .show()

/**
 * The system share sheet for a text; the app the user picks is reported to AppShareReceiver, and the
 * sheet's result comes back to [Fragment.onActivityResult] with request code 10000.
 */
fun Fragment.startShareIntent(title: String, subject: String, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text)
    val chosen = PendingIntent.getBroadcast(
        requireContext(), 0, Intent(requireContext(), AppShareReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    )
    startActivityForResult(Intent.createChooser(send, title, chosen.intentSender), 10000)
}
