/*
 * Sets Glide's app-wide defaults at startup: Glide's annotation processing picks up this
 * @GlideModule class, and applyOptions installs the request options that each request starts from
 * unless it overrides them.
 */
package com.dalvitor.mediaportal.utils

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Priority
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class ImageLoaderModule : AppGlideModule() {
    /**
     * Returning false stops Glide from scanning the manifest for older module declarations.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // ARGB_8888 with hardware bitmaps disallowed keeps decoded bitmaps in ordinary memory, so
        // their pixels can be read or drawn on a software canvas.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .disallowHardwareConfig()
            .priority(Priority.HIGH)
        builder.setDefaultRequestOptions(options)
    }
}
