package app.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Widens a text run by `padding` pixels and draws it offset by half the padding, e.g. padding 10
 * shifts it 5 pixels right. The half uses integer division, so padding 5 shifts 2. The baseline
 * moves down by a quarter of the font's ascent and descent sum.
 */
class PaddingSpan(private val padding: Int) : ReplacementSpan() {
    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {

        canvas.drawText(text, start, end, Math.round(x+padding/2).toFloat(), (y - (paint.descent() + paint.ascent()) / 4).toInt().toFloat(), paint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return Math.round((paint.measureText(text, start, end) + padding))
    }
}
