/*
 * Builds and shows a blocking progress popup: a spinner beside one line of black text, set in a
 * horizontal row inside a title-less AlertDialog that the user cannot cancel. show builds the
 * dialog on its first call and keeps it in the dialog field. Later show calls redisplay that same
 * instance. dismiss only hides it, so callers pair every show with a dismiss.
 */
package app.base

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import javax.inject.Inject

class ProgressDialogHelper @Inject constructor(private val context: Context) {
    private var dialog: AlertDialog? = null
    /**
     * Sizes here are raw pixels, not dp: 30 px padding and a fixed 100 px height. The height is
     * used both for the row and for the window below, which keeps the popup one line tall.
     */
    private fun createDialog(messageResId: Int): AlertDialog {
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(30, 30, 30, 30)
        ll.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            100
        )
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // llParam is reassigned to a fresh centered WRAP_CONTENT param for the text view, while
        // the row keeps the earlier 100 px param already set on it.
        llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(context)
        tvText.text = context.getString(messageResId)
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = llParam
        ll.addView(progressBar)
        ll.addView(tvText)
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setView(ll)
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The current window attributes are copied before width and height change, so the dialog's
        // other window settings are kept when the new attributes are assigned back.
        if (dialog.window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = 100
            dialog.window?.attributes = layoutParams
        }
        return dialog
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun show(messageResId: Int) {
        if (dialog == null) {
            dialog = createDialog(messageResId)
            dialog?.show()
        } else {
            dialog?.show()
        }
    }

}
