/*
 * Shows an attribution line of authors, then preposition and source name, then an optional page
 * label and number, with each part styled by its own text appearance span. The init block reads
 * authors, preposition and source from styled attributes, builds the default-styled text and
 * recycles the typed array. pageNumber is never read from attributes, so it starts empty and the
 * page part is skipped at first. Setting the public properties does not redraw anything; callers
 * must then call buildNewsFeedText or buildDefaultText, and each one rebuilds the text from
 * scratch.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalvitor.mediaportal.R

class NewsFeedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Read only in init and recycled there, so it must not be touched afterwards.
     */
    private val attributes = context.theme.obtainStyledAttributes(
        attrs,
        R.styleable.NewsFeedTextView, defStyleAttr, 0)

    private val spanBuilder = SpannableStringBuilder()
    private val pageLabel = context.getString(R.string.page_number)

    var authors: String = ""
    var sourceName: String = ""
    var pageNumber: String = ""
    var preposition: String = ""
    init {

        authors = attributes.getString(0) ?: ""
        sourceName = attributes.getString(2) ?: ""
        preposition = attributes.getString(1) ?: ""
        buildDefaultText()

        attributes.recycle()
    }

    fun buildNewsFeedText(){
        // The builder is shared and reused, so it is cleared first; otherwise repeated calls would
        // keep appending to the old text.
        spanBuilder.clear()
        spanBuilder.append(authors, TextAppearanceSpan(context, R.style.TextStyle_Author_NewsFeed), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(" $preposition $sourceName", TextAppearanceSpan(context, R.style.TextStyle_Outlet_NewsFeed), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if(pageNumber.isNotEmpty()) {
            spanBuilder.append(", $pageLabel $pageNumber", TextAppearanceSpan(context, R.style.TextStyle_FootNote), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // trim removes the padding spaces when parts are empty, e.g. authors "" with preposition
        // "by" and source "Daily" gives " by Daily", shown as "by Daily".
        text = spanBuilder.trim()
    }

    /**
     * Same layout as buildNewsFeedText; only the author and outlet styles differ, and the footnote
     * style is shared.
     */
    fun buildDefaultText(){
        spanBuilder.clear()
        spanBuilder.append(authors, TextAppearanceSpan(context, R.style.TextStyle_Author), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(" $preposition $sourceName", TextAppearanceSpan(context, R.style.TextStyle_Outlet), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if(pageNumber.isNotEmpty()) {
            spanBuilder.append(", $pageLabel $pageNumber", TextAppearanceSpan(context, R.style.TextStyle_FootNote), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = spanBuilder.trim()
    }
}
