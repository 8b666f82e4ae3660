package app.feedback

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalvitor.mediaportal.domain.models.NewsFeed

/**
 * The item that the item feedback is about, under the "newsFeed" key that
 * app.player.NewsFeedDirections.navigateToMediaItemFeedback writes.
 */
data class NewsFeedFeedBackFragmentArgs(val newsFeed: NewsFeed) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewsFeedFeedBackFragmentArgs {
            bundle.classLoader = NewsFeedFeedBackFragmentArgs::class.java.classLoader
            val newsFeed = bundle.getParcelable<NewsFeed>("newsFeed")
                ?: throw IllegalArgumentException("Required argument \"newsFeed\" is missing or null")
            return NewsFeedFeedBackFragmentArgs(newsFeed)
        }
    }
}
