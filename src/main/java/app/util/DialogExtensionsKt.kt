package app.util

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.topics.ui.BottomConfirmDialogFragment
import app.topics.ui.LoadingDialog
import app.topics.ui.SingleInputDialogFragment

/**
 * The dialogs of the subscription screen: builders that the caller shows (and may show again with
 * another title and message), and the app's own dialog fragments shown on this activity.
 */
fun FragmentActivity.createConfirmDialog(title: String, message: String, buttonText: String, action: () -> Unit): AlertDialog.Builder =
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(buttonText) { _, _ -> action() }

fun FragmentActivity.createSimpleDialog(title: String, message: String, buttonText: String): AlertDialog.Builder =
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(buttonText, null)

fun FragmentActivity.createErrorDialog(
    title: String? = null,
    message: String? = null,
    confirmBtnTxt: String = getString(com.dalvitor.mediaportal.R.string.ok),
    action: () -> Unit
): AlertDialog.Builder =
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(confirmBtnTxt) { _, _ -> action() }

fun FragmentActivity.newTitledDialogFragment(title: String? = null): LoadingDialog = LoadingDialog().setTitle(title)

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

fun FragmentActivity.showBottomSheetConfirm(title: String, buttonLabel: String, confirmAction: () -> Unit): BottomConfirmDialogFragment =
    BottomConfirmDialogFragment()
        .setTitle(title)
        .setConfirm(buttonLabel, confirmAction)
        .also { it.show(supportFragmentManager, "BottomConfirmDialog") }
