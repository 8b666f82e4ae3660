package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalvitor.mediaportal.R
import gi.b_2
import gi.c_2
import gi.d_2
import app.widget.PaddingSpan

class KeywordTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttrs) {

    private val typedArray: TypedArray =
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.KeywordTextView,
            defStyleAttrs,
            0
        )

    private val spannableBuilder = c_2()
    var keyword: String = ""
    var occurrence: String = ""
    var showDot: Boolean = true

    init {
        // Line height is the font's natural height plus margin_padding_tiny, which adds a gap
        // between wrapped lines.
        setLineHeight(
            paint.getFontMetricsInt(null) + resources.getDimension(R.dimen.margin_padding_tiny)
                .toInt()
        )

        // These are read here because typedArray is recycled below. Later changes to keyword or
        // occurrence show only after buildText().
        keyword = typedArray.getString(
            R.styleable.KeywordTextView_keyword
        ).orEmpty()

        occurrence = typedArray.getString(
            R.styleable.KeywordTextView_occurrence
        ).orEmpty()
        buildText()
        typedArray.recycle()
    }


    fun buildText(
        isBold: Boolean = false,
        occurrenceBold: Boolean = false,
        isClear: Boolean = true
    ) {
        // With isClear false the new text is appended to what the builder already holds.
        if (isClear) spannableBuilder.clear()

        if (isBold) {
            spannableBuilder.e(keyword, d_2.b())
        } else {
            spannableBuilder.append(keyword)
        }


        // The show_more entry is written with no occurrence text after it.
        if (keyword != context.getString(R.string.show_more)) {
            if (occurrenceBold) {
                spannableBuilder.e(" $occurrence", d_2.b())
            } else {
                spannableBuilder.append(" $occurrence")
            }
        }

        // The dot is padded through a factory that supplies the span.
        if (showDot) spannableBuilder.e("\u2E31", d_2.c(PaddingSpanFactory(context)))
        text = spannableBuilder.trim()
    }

    class PaddingSpanFactory(private val context: Context) : b_2 {
        /**
         * A new PaddingSpan is created on each call, so no span instance is shared.
         */
        override fun a(): Any {
            return PaddingSpan(context.resources.getDimension(R.dimen.margin_padding_medium).toInt())
        }
    }
}
