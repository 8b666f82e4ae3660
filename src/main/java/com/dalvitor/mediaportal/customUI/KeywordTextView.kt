/*
 * Text view that renders a keyword, then an occurrence string, then optionally a separator glyph
 * followed by padding, with bold chosen per part. The strings come from XML attributes, and
 * buildText runs once during construction. Callers who change keyword, occurrence or showDot must
 * call buildText again. With isClear false, the new text is appended after whatever the builder
 * already holds.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalvitor.mediaportal.R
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

    private val spannableBuilder = SpannableStringBuilder()
    var keyword: String = ""
    var occurrence: String = ""
    var showDot: Boolean = true

    init {
        // The line height is the font's recommended line spacing plus a tiny margin.
        setLineHeight(
            paint.getFontMetricsInt(null) + resources.getDimension(R.dimen.margin_padding_tiny)
                .toInt()
        )

        keyword = typedArray.getString(
            R.styleable.KeywordTextView_keyword
        ).orEmpty()

        occurrence = typedArray.getString(
            R.styleable.KeywordTextView_occurrence
        ).orEmpty()
        // buildText runs with all defaults here: nothing bold, the builder cleared, and the dot
        // added since showDot starts true.
        buildText()
        typedArray.recycle()
    }


    fun buildText(
        isBold: Boolean = false,
        occurrenceBold: Boolean = false,
        isClear: Boolean = true
    ) {
        if (isClear) spannableBuilder.clear()

        if (isBold) {
            spannableBuilder.append(keyword, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableBuilder.append(keyword)
        }


        // When the keyword equals the show_more string, no occurrence is appended, so that entry
        // reads as the label alone.
        if (keyword != context.getString(R.string.show_more)) {
            if (occurrenceBold) {
                // A space comes before the occurrence, e.g. keyword "k" with occurrence "3" gives
                // "k 3".
                spannableBuilder.append(" $occurrence", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                spannableBuilder.append(" $occurrence")
            }
        }

        // A new PaddingSpan is created on each call and is attached only to the separator glyph.
        if (showDot) spannableBuilder.append("\u2E31", PaddingSpanFactory(context).a(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = spannableBuilder.trim()
    }

    /**
     * Builds the PaddingSpan for the separator, sized from the medium margin dimension.
     */
    class PaddingSpanFactory(private val context: Context) {
        fun a(): Any {
            return PaddingSpan(context.resources.getDimension(R.dimen.margin_padding_medium).toInt())
        }
    }
}
