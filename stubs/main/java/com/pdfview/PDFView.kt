package com.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import java.io.File

/**
 * Stand-in for pdfview-android's PDFView (com.pdfview.PDFView is not served; the app's
 * PreviewReportPdfFragment calls fromFile(file).show()): it renders each page of the PDF file with
 * android.graphics.pdf.PdfRenderer into an image, one under the other, in a scrolling column.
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

    /** Renders the pages of [file] at the view's width (or the page's own width before layout). */
    fun show(): PDFView {
        pages.removeAllViews()
        val pdf = file ?: return this
        PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            for (index in 0 until renderer.pageCount) {
                renderer.openPage(index).use { page ->
                    val width = if (width > 0) width else page.width
                    val bitmap = Bitmap.createBitmap(width, page.height * width / page.width, Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    pages.addView(ImageView(context).apply { setImageBitmap(bitmap); adjustViewBounds = true })
                }
            }
        }
        return this
    }
}
