/*
 * Top-level helpers that scale values by display density and render numbers as short or grouped
 * text.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt

fun dpToPx(context: Context, dps: Float): Float {
    return dps * context.resources.displayMetrics.density
}

fun Int.dpToPxSystem(): Float {
    return this * Resources.getSystem().displayMetrics.density
}

/**
 * Picks the power of a thousand from the logarithm and keeps one truncated decimal. For example,
 * 12345 gives exp 1, scaled 12.345 and digit 3, so "12.3k", while 2000 gives "2k".
 */
fun Long.formatCount(): String {
    if (this.toDouble() < 1000.0) return this.toString()
    val exp: Int = (ln(this.toDouble()) / ln(1000.0)).toInt()
    val suffix = "kmbt"[exp - 1]
    val scaled = this.toDouble() / 1000.0.pow(exp.toDouble())
    val format = (scaled * 10 % 10).toInt()
    return if (format == 0) "${scaled.toInt()}$suffix" else "${scaled.toInt()}.$format$suffix"
}

fun pxToDp(context: Context, px: Float): Int {
    val density = context.resources.displayMetrics.density
    return (px * density + 0.5f).roundToInt()
}

/**
 * The US locale fixes the grouping separator, so 1234567 becomes "1,234,567".
 */
fun Number.formatNumber(): String {
    return try {
        NumberFormat.getNumberInstance(Locale.US).format(this)
    } catch (ex: Exception) {
        this.toString()
    }
}
