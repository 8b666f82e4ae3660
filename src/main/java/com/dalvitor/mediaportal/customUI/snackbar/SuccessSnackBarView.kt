/*
 * Custom snackbar content view: a ConstraintLayout that inflates the success snackbar layout into
 * itself and serves as the snackbar's content callback.
 */
package com.dalvitor.mediaportal.customUI.snackbar

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.ContentViewCallback
import com.dalvitor.mediaportal.R

class SuccessSnackBarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr), ContentViewCallback {
    /**
     * Both animation hooks are empty, so the content itself is never animated in or out.
     */
    override fun animateContentIn(delay: Int, duration: Int) {
    }

    override fun animateContentOut(delay: Int, duration: Int) {
    }

    init {
        inflate(context, R.layout.item_success_snack_bar, this)
    }

}
