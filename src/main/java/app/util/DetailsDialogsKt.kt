package app.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.topics.ui.LoadingDialog
import app.topics.ui.SingleInputDialogFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.services.AppShareReceiver

/**
 * The item details' dialogs and share sheet: builders that the caller shows, the loading dialog
 * that the caller shows and dismisses, and the input dialog shown at once on this activity.
 */
fun FragmentActivity.createSimpleDialog(
    title: String,
    message: String,
    positiveText: String,
    onPositiveCallback: () -> Unit
): AlertDialog.Builder =
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveText) { _, _ -> onPositiveCallback() }

fun FragmentActivity.showLoadingDialog(message: String?): LoadingDialog = LoadingDialog().setTitle(message)

fun FragmentActivity.showSingleInputDialog(
    title: String,
    message: String,
    hint: String,
    positiveAction: (String) -> Unit
): SingleInputDialogFragment = SingleInputDialogFragment()
    .setTitle(title)
    .setMessage(message)
    .setHint(hint)
    .setConfirm(getString(R.string.ok)) { positiveAction(it.orEmpty()) }
    .also { it.show(supportFragmentManager, "SingleInputDialog") }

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
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    startActivityForResult(Intent.createChooser(send, title, chosen.intentSender), 10000)
}
