package app.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.topics.ui.LoadingDialog
import com.dalvitor.mediaportal.R

/**
 * The topic screens' dialogs: builders that the caller shows, and the loading dialog that the
 * caller shows on a fragment manager and dismisses.
 */
fun Context.showAlertDialog(
    title: String?,
    message: String?,
    buttonText: String = getString(R.string.ok),
    onPositiveClick: () -> Unit = {}
): AlertDialog.Builder =
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(buttonText) { _, _ -> onPositiveClick() }

fun Context.createSimpleDialog(message: String?): AlertDialog.Builder = showAlertDialog(null, message)

fun FragmentActivity.showLoadingDialog(): LoadingDialog = LoadingDialog()
