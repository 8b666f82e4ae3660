/*
 * Builds the navigation action that opens the news feed list for one feed tile, carrying that tile
 * as the argument named feedTile. Callers get it only through the companion factory, since the
 * class and the action type are private.
 */
package app.feed2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import java.io.Serializable

class NewsFeedDirections private constructor() {

    private class NavigateToNewsFeedListFragment(
        private val feedTile: FeedTile
    ) : NavDirections {

        override fun getArguments(): Bundle {
            val __result = Bundle()
            // The check runs on FeedTile's class, so the branch is the same for every tile;
            // Parcelable wins when both are implemented.
            if (Parcelable::class.java.isAssignableFrom(FeedTile::class.java)) {
                __result.putParcelable("feedTile", this.feedTile as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(FeedTile::class.java)) {
                __result.putSerializable("feedTile", this.feedTile as Serializable)
            } else {
                throw UnsupportedOperationException(
                    FeedTile::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return __result
        }

        /**
         * Identifies the navigation action by its resource id.
         */
        override fun getActionId(): Int = R.id.navigateToNewsFeedListFragment

        /**
         * Two actions are equal when their tiles are equal, matching hashCode, which uses only the
         * tile.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToNewsFeedListFragment) return false
            if (this.feedTile != other.feedTile) return false
            return true
        }

        override fun hashCode(): Int {
            return this.feedTile.hashCode()
        }

        override fun toString(): String {
            return "NavigateToNewsFeedListFragment(feedTile=$feedTile)"
        }
    }

    companion object {
        fun navigateToNewsFeedList(feedTile: FeedTile): NavDirections {
            return NavigateToNewsFeedListFragment(feedTile)
        }
    }
}
