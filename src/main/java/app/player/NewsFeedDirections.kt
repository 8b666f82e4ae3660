/*
 * Builds navigation actions that carry one NewsFeed from the news feed screen to either the PDF
 * screen or the media item feedback screen. Callers get a NavDirections from the companion
 * functions; navigation then reads its action id and the Bundle from getArguments.
 */
package app.player

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewsFeed
import java.io.Serializable

class NewsFeedDirections {
    /**
     * As a data class, two directions with an equal newsFeed compare equal.
     */
    private data class NavigateToPdfFragment(
        val newsFeed: NewsFeed,
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is tried first, so a type implementing both interfaces is stored with
            // putParcelable. The "newsFeed" key must match the key the destination reads.
            if (Parcelable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                result.putParcelable("newsFeed", this.newsFeed as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                result.putSerializable("newsFeed", this.newsFeed as Serializable)
            } else {
                throw UnsupportedOperationException(NewsFeed::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun getActionId(): Int = R.id.navigateToPdfFragment
    }

    /**
     * Same bundle layout as NavigateToPdfFragment; only the action id differs.
     */
    private data class NavigateToMediaItemFeedback(
        val newsFeed: NewsFeed,
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                result.putParcelable("newsFeed", this.newsFeed as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                result.putSerializable("newsFeed", this.newsFeed as Serializable)
            } else {
                throw UnsupportedOperationException(NewsFeed::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun getActionId(): Int = R.id.navigateToMediaItemFeedback
    }

    companion object {
        /**
         * Returns the NavDirections interface, so callers never depend on the private classes.
         */
        fun navigateToPdfFragment(newsFeed: NewsFeed): NavDirections =
            NavigateToPdfFragment(newsFeed)

        fun navigateToMediaItemFeedback(newsFeed: NewsFeed): NavDirections =
            NavigateToMediaItemFeedback(newsFeed)
    }
}
