/*
 * Text view that shows a time and a date on one line, each with its own text appearance, joined by
 * a spaced middle dot. Both strings start from the date and time XML attributes. The properties
 * have no custom setters, so after changing either one callers must call updateText to rebuild the
 * text.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalvitor.mediaportal.R

class DateAndTimeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttrs) {
    private val typedArray: TypedArray =
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DateAndTimeTextView,
            defStyleAttrs,
            0
        )

    /**
     * One builder is reused, and every updateText call clears it first.
     */
    private val spannableBuilder = SpannableStringBuilder()
    private val delimiter = " \u00B7 "
    var date: String = typedArray.getString(
        R.styleable.DateAndTimeTextView_date
    ).orEmpty()
    var time: String = typedArray.getString(
        R.styleable.DateAndTimeTextView_time
    ).orEmpty()

    init {
        updateText()
        // Property initializers run in declaration order before init, so date and time have
        // already been read and updateText has run when the attributes are recycled.
        typedArray.recycle()
    }

    fun updateText() {
        spannableBuilder.clear()
        spannableBuilder.append(
            time.trim(),
            TextAppearanceSpan(context, R.style.TextStyle_Time),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The separator is added only when both parts are non-blank, e.g. time "T" and date "D"
        // give "T · D", while time "T" with an empty date gives just "T".
        if (!time.isBlank() && !date.isBlank()) spannableBuilder.append(
            delimiter,
            TextAppearanceSpan(context, R.style.TextStyle_Date),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableBuilder.append(
            date.trim(),
            TextAppearanceSpan(context, R.style.TextStyle_Date),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Kotlin's trim on a SpannableStringBuilder returns a subsequence, which keeps the
        // text-appearance spans.
        text = spannableBuilder.trim()
    }

}
