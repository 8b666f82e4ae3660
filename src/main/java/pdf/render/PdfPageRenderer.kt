/*
 * Exposes a PDF as one tall image for a region decoder: the pages are stacked top to bottom, and
 * each request draws only the pages that overlap the asked-for rectangle. initialize opens the
 * file, reads the first page's scaled size and returns the whole stack's size. It must run before
 * decodeRegion or close, because both use the lateinit renderer. The page size it stores also
 * drives isReady and all page arithmetic.
 */
package pdf.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.pdfview.PDFView
import decoder.RegionDecoder
import java.io.File
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Renders PDF pages and delivers a bitmap image covering the region requested.
 */
class PdfPageRenderer(
        private val view: PDFView,
        private val file: File,
        private val scale: Float,
        private val backgroundColor: Int = Color.WHITE) : RegionDecoder {

    /**
     * Set only by initialize; using it before that throws.
     */
    private lateinit var descriptor: ParcelFileDescriptor
    private lateinit var renderer: PdfRenderer

    /**
     * Scaled size of page 0, applied to every page; zero means not initialized or closed.
     */
    private var pageWidth = 0
    private var pageHeight = 0

    override fun close() {
        renderer.close()
        descriptor.close()
        pageWidth = 0
        pageHeight = 0
    }

    override fun isReady(): Boolean {
        return pageWidth > 0 && pageHeight > 0
    }

    override fun initialize(context: Context, uri: Uri): Point {
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        renderer = PdfRenderer(descriptor)
        // The first page's size is taken for all pages, so pages of other sizes will be misplaced
        // or clipped.
        val page = renderer.openPage(0)
        pageWidth = (page.width * scale).toInt()
        pageHeight = (page.height * scale).toInt()

        // Page count picks a view mode: more than 15 pages turns off base layer tiles, and a
        // single page sets minimum scale type 1.
        if (renderer.pageCount > 15) {
            view.setHasBaseLayerTiles(false)
        } else if (renderer.pageCount == 1) {
            view.setMinimumScaleType(1)
        }

        page.close()

        // All pages are stacked vertically, each one page height tall
        val width = pageWidth
        val height = pageHeight * renderer.pageCount
        return Point(width, height)

    }

    override fun decodeRegion(rect: Rect, sampleSize: Int): Bitmap {

        // Pages overlapping [top, bottom), e.g. pageHeight 1000 with top 1500 and bottom 2500
        // gives pages 1 to 2.
        val startPage = floor(rect.top.toDouble() / pageHeight).toInt()
        val endPage = ceil(rect.bottom.toDouble() / pageHeight).toInt() - 1

        // Integer division, so a sampleSize of 2 turns a 1000-pixel-tall region into a 500-pixel
        // bitmap.
        val width = rect.width() / sampleSize
        val height = rect.height() / sampleSize
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Draw background.
        canvas.drawColor(backgroundColor)
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        for (index in startPage..endPage) {
            val offsetY = pageHeight * startPage
            // PdfRenderer allows one open page at a time, so concurrent decodes are serialized
            // here.
            synchronized(renderer) {
                val page = renderer.openPage(index)
                val matrix = Matrix()
                val canvasCoordinates = scale / sampleSize
                matrix.setScale(canvasCoordinates, canvasCoordinates)
                val translationX = (-rect.left / sampleSize).toFloat()
                // For the example with sampleSize 2, page 1 gets Y = -250 and page 2 gets -250 +
                // 500 = 250, which places each page directly below the previous one.
                val translationY = -((rect.top - offsetY) / sampleSize).toFloat() + (index - startPage) * (pageHeight / sampleSize.toFloat())
                matrix.postTranslate(translationX, translationY)
                page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                page.close()
            }
        }

        return bitmap
    }
}
