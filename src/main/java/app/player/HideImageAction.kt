/*
 * Calls makeGone on the detail image view; with no fragment view or no such image, nothing
 * happens.
 */
package app.player

import android.widget.ImageView
import com.dalvitor.mediaportal.R
import app.util.makeGone

class HideImageAction(private val fragment: NewsFeedDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.view?.findViewById<ImageView>(R.id.newsDetailImage)?.makeGone()
    }
}
