/*
 * Card-based button that inflates a layout with a text label and a progress bar and switches
 * between the two while loading. During construction it reads the enabled, progress tint, text,
 * font and bold attributes in that order, then recycles them. setEnabled copies the card's enabled
 * state onto the label. setLoading shows the spinner, hides the label and turns off clicks and
 * focus until it is called with false.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.layout_loading_button.view.*
import app.util.inflate
import app.util.makeInvisible
import app.util.makeVisible

class LoadingButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attributeSet, defStyleAttr) {

    private val typedArray: TypedArray =
        context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.LoadingButton,
            defStyleAttr,
            0
        )

    init {
        // Inflation has to come first, because every later step uses the tvTextButton and
        // progressBar views from this layout.
        inflate(R.layout.layout_loading_button, attachToRoot = true)
        applyEnabledAttribute()
        applyProgressTint()
        applyTextAttributes()
        typedArray.recycle()
    }


    private fun setButtonEnabled(isEnabled: Boolean) {
        tvTextButton.isEnabled = isEnabled
    }

    private fun applyProgressTint() {
        // The tint defaults to white. SRC_ATOP draws it only over the drawable's existing pixels,
        // so the spinner keeps its shape.
        val drawable: Drawable? = progressBar.indeterminateDrawable
        drawable?.setColorFilter(
            typedArray.getColor(
                R.styleable.LoadingButton_progressTint,
                Color.WHITE
            ), PorterDuff.Mode.SRC_ATOP
        )
    }

    private fun applyEnabledAttribute() {
        setButtonEnabled(
            typedArray.getBoolean(
                R.styleable.LoadingButton_enabled,
                true
            )
        )
    }

    private fun applyTextAttributes() {
        val text =
            typedArray.getText(R.styleable.LoadingButton_text)?.toString().orEmpty()

        // font2 stays null when no font attribute is set.
        val font2 = if (typedArray.hasValue(R.styleable.LoadingButton_font)) {
            typedArray.getResourceId(R.styleable.LoadingButton_font, -1).let {
                ResourcesCompat.getFont(tvTextButton.context, it)
            }
        } else {
            null
        }

        tvTextButton.text = text

        // boldFont applies even when no font is given, in which case setTypeface(null, BOLD) uses
        // the default typeface in bold.
        if (typedArray.getBoolean(R.styleable.LoadingButton_boldFont, false)) {
            tvTextButton.setTypeface(font2, Typeface.BOLD)
        } else if (font2 != null) {
            tvTextButton.typeface = font2
        }
    }

    /**
     * Both the card and the label are updated, so the label's enabled look follows the card.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setButtonEnabled(enabled)
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            // Only clickability and focus change here. isEnabled stays as it was, so the button
            // keeps its enabled look while it ignores clicks.
            isClickable = false
            isFocusable = false
            progressBar.makeVisible()
            tvTextButton.makeInvisible()
        } else {
            isClickable = true
            isFocusable = true
            progressBar.makeInvisible()
            tvTextButton.makeVisible()
        }
    }
}
