/*
 * Builds the navigation requests that leave the search screen. There are three private
 * NavDirections types, and each pairs an action id from R.id with a Bundle of arguments. They are
 * created only through the companion ActionFactory. The two filter requests match the ones in
 * NewsFeedNavDirections in keys and action ids, but they are separate classes, so equals between
 * the two sets is false. The details request differs from the news feed one in its action id and
 * in requiring a non-null searchText, which lets hashCode and toString use that value directly.
 */
package app.navigation.directions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed
import java.io.Serializable

/**
 * Holds no state; it only scopes the request types and the factory below.
 */
class SearchNavDirections {
    private class NavigateToMoreFilters(private val screen: String) : NavDirections {
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putString("screen", this.screen)
                return __result
            }

        override fun getActionId(): Int = R.id.navigateToMoreFilters
        
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToMoreFilters) return false
            val o = other
            if (screen != o.screen) return false
            return true
        }

        override fun hashCode(): Int {
            var result = 0
            result = 31 * result + screen.hashCode()
            return result
        }

        override fun toString(): String =
            "NavigateToMoreFilters(screen=${screen})"
    }

    /**
     * A Boolean adds 1 for true and 0 for false to the hash.
     */
    private class NavigateToAllFilters(private val isNewsFeedScreen: Boolean) : NavDirections {
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putBoolean("isNewsFeedScreen", this.isNewsFeedScreen)
                return __result
            }

        override fun getActionId(): Int = R.id.navigateToAllFilters
        
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToAllFilters) return false
            val o = other
            if (isNewsFeedScreen != o.isNewsFeedScreen) return false
            return true
        }

        override fun hashCode(): Int {
            var result = 0
            result = 31 * result + (if (isNewsFeedScreen) 1 else 0)
            return result
        }

        override fun toString(): String =
            "NavigateToAllFilters(isNewsFeedScreen=${isNewsFeedScreen})"
    }

    /**
     * searchText is non-null here, so the Bundle built below holds a non-null string under
     * searchText, while the other three reference fields may still be null.
     */
    private class NavigateToSearchNewsFeedDetails(
        private val position: Int,
        private val searchText: String,
        private val feedTile: FeedTile?,
        private val notificationNewsFeed: NewsFeed?,
        private val topicId: String?
    ) : NavDirections {
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putInt("position", this.position)
                __result.putString("searchText", this.searchText)
                // The choice depends on the declared FeedTile class rather than the value, so a
                // null feedTile is stored as null through whichever path the class allows; a class
                // that is neither makes every call throw UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(FeedTile::class.java)) {
                    __result.putParcelable("feedTile", this.feedTile as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(FeedTile::class.java)) {
                    __result.putSerializable("feedTile", this.feedTile as Serializable?)
                } else {
                    throw UnsupportedOperationException(FeedTile::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The check for NewsFeed runs after feedTile has been written; if it throws, the
                // partly filled Bundle is dropped and nothing is returned.
                if (Parcelable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                    __result.putParcelable("notificationNewsFeed", this.notificationNewsFeed as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                    __result.putSerializable("notificationNewsFeed", this.notificationNewsFeed as Serializable?)
                } else {
                    throw UnsupportedOperationException(NewsFeed::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                __result.putString("topicId", this.topicId)
                return __result
            }

        override fun getActionId(): Int = R.id.navigateToSearchNewsFeedDetails
        
        /**
         * Fields are compared in declaration order and the first difference returns false; the
         * class check rejects a details request from NewsFeedNavDirections that holds the same
         * values.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToSearchNewsFeedDetails) return false
            val o = other
            if (position != o.position) return false
            if (searchText != o.searchText) return false
            if (feedTile != o.feedTile) return false
            if (notificationNewsFeed != o.notificationNewsFeed) return false
            if (topicId != o.topicId) return false
            return true
        }

        override fun hashCode(): Int {
            var result = 0
            result = 31 * result + position.hashCode()
            // searchText needs no null fallback; with position 1, searchText "a" (hash 97) and
            // other fields null the steps run 1, 128, 3968, 123008, 3813248.
            result = 31 * result + searchText.hashCode()
            result = 31 * result + (feedTile?.hashCode() ?: 0)
            result = 31 * result + (notificationNewsFeed?.hashCode() ?: 0)
            result = 31 * result + (topicId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "NavigateToSearchNewsFeedDetails(position=${position}, searchText=${searchText}, feedTile=${feedTile}, notificationNewsFeed=${notificationNewsFeed}, topicId=${topicId})"
    }

    /**
     * These functions are the only way for callers to create the private request types, and each
     * returns the NavDirections interface.
     */
    public companion object ActionFactory {
        /**
         * Creates a NavDirections instance for the navigateToMoreFilters action.
         */
        public fun moreFilters(screen: String): NavDirections = NavigateToMoreFilters(screen)

        /**
         * Creates a NavDirections instance for the navigateToAllFilters action.
         */
        public fun allFilters(isNewsFeedScreen: Boolean): NavDirections =
            NavigateToAllFilters(isNewsFeedScreen)

        /**
         * Creates a NavDirections instance for the navigateToSearchNewsFeedDetails action.
         */
        public fun searchNewsFeedDetails(
            position: Int,
            searchText: String,
            feedTile: FeedTile?,
            notificationNewsFeed: NewsFeed?,
            topicId: String?,
        ): NavDirections = NavigateToSearchNewsFeedDetails(
            position, searchText, feedTile, notificationNewsFeed, topicId)
    }
}
