package app.request

import android.graphics.drawable.Drawable

/**
 * A successful image result.
 *
 * @param drawable The loaded drawable.
 * @param request The [ImageRequest] that created this result.
 * @param metadata Information about the resulting image.
 */
data class SuccessResult(
    override val drawable: Drawable,
    override val request: ImageRequest,
    val metadata: ImageResult.Metadata
) : ImageResult()
