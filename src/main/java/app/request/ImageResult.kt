package app.request

import android.graphics.drawable.Drawable
import app.decode.DataSource
import app.memory.MemoryCacheKey

/**
 * The result of an image request.
 */
sealed class ImageResult {

    /**
     * The drawable for this result (or null).
     */
    abstract val drawable: Drawable?

    /**
     * The original image request that created this image result.
     */
    abstract val request: ImageRequest

    /**
     * Information about the result of an image load.
     *
     * @param memoryCacheKey The memory cache key of the result, if any.
     * @param isSampled True if the result was loaded as a sampled image.
     * @param dataSource The [DataSource] that provided the image.
     * @param isPlaceholderMemoryCacheKeyPresent True if a placeholder memory cache key is present.
     */
    data class Metadata(
        val memoryCacheKey: MemoryCacheKey?,
        val isSampled: Boolean,
        val dataSource: DataSource,
        val isPlaceholderMemoryCacheKeyPresent: Boolean
    )
}
