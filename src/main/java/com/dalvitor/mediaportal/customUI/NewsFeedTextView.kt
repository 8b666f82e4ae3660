package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalvitor.mediaportal.R
import gi.c_2
import gi.d_2
import sh.l_2

class NewsFeedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Read once here and recycled at the end of init, so these attributes must not be read after
     * construction.
     */
    private val attributes = context.theme.obtainStyledAttributes(
        attrs,
        R.styleable.NewsFeedTextView, defStyleAttr, 0)

    private val spanBuilder = c_2()
    private val pageLabel = context.getString(R.string.page_number)

    var authors: String = ""
    var sourceName: String = ""
    var pageNumber: String = ""
    var preposition: String = ""
    init {

        authors = attributes.getString(0) ?: ""
        sourceName = attributes.getString(2) ?: ""
        preposition = attributes.getString(1) ?: ""
        // This runs before pageNumber can be assigned, so the first text never has the page
        // suffix. It relies on spanBuilder and pageLabel being declared above init.
        buildDefaultText()

        attributes.recycle()
    }

    fun buildNewsFeedText(){
        // Cleared first so a rebuild replaces the text instead of appending to the last one.
        spanBuilder.clear()
        spanBuilder.e(authors, d_2.a(context,
            R.style.TextStyle_Author_NewsFeed))
            .e(" $preposition $sourceName", d_2.a(context,
                R.style.TextStyle_Outlet_NewsFeed))
        // The page part is added only when pageNumber is non-empty, giving e.g. ", <page label>
        // 12".
        if(pageNumber.isNotEmpty()) {
            spanBuilder.e(", $pageLabel $pageNumber", d_2.a(context,
                R.style.TextStyle_FootNote))
        }
        text = l_2.S0(spanBuilder)
    }

    fun buildDefaultText(){
        spanBuilder.clear()
        spanBuilder.e(authors, d_2.a(context, R.style.TextStyle_Author))
            .e(" $preposition $sourceName", d_2.a(context, R.style.TextStyle_Outlet))
        if(pageNumber.isNotEmpty()) {
            spanBuilder.e(", $pageLabel $pageNumber", d_2.a(context,
                R.style.TextStyle_FootNote))
        }
        text = l_2.S0(spanBuilder)
    }
}
