package html

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Text with HTML markup as styled text; [flags] are the HtmlCompat FROM_HTML flags.
 */
fun String.toHtml(flags: Int): Spanned = HtmlCompat.fromHtml(this, flags)
