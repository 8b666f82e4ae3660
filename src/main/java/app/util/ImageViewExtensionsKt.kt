/*
 * Loads a trimmed image URL into this ImageView with Glide and calls onLoadFailed when the load
 * fails. Both listener methods return false, so Glide still handles the result in its usual way:
 * it shows the error placeholder on failure, or sets the image once it is ready.
 */
package app.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalvitor.mediaportal.utils.GlideApp

fun ImageView.loadImageWithFailureCallback(imageUrl: String?, onLoadFailed: () -> Unit) {
    val url = imageUrl?.trim()

    GlideApp.with(this.context).load(url).listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            onLoadFailed.invoke()
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ) = false
    }).into(this)
}
