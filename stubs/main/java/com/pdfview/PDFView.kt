package com.pdfview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File

/**
 * Stand-in for pdfview-android's PDFView (com.pdfview.PDFView is not served; the app's
 * PreviewReportPdfFragment calls fromFile(file).show()). A PDF renderer is not rebuilt here (and
 * android.graphics.pdf.PdfRenderer does not run under Robolectric): show() puts the name of the
 * file it was given in a scrolling column.
 */
class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /** The file shown, or to be shown on [show]. */
    var file: File? = null
        private set

    init {
        addView(pages)
    }

    fun fromFile(file: File): PDFView {
        this.file = file
        return this
    }

    /** Shows the name of [file]. */
    fun show(): PDFView {
        pages.removeAllViews()
        val pdf = file ?: return this
        pages.addView(TextView(context).apply { text = pdf.name })
        return this
    }
}
