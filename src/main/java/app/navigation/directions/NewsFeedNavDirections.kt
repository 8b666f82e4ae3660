/*
 * Builds the navigation requests that leave the news feed. There are four private NavDirections
 * types, and each pairs one action id from R.id with a Bundle of the values for that move. The
 * companion ActionFactory is the only way to create them outside NewsFeedNavDirections. A caller
 * gets a request from the factory and passes it to the Navigation library, which reads getActionId
 * and getArguments to choose the destination and fill in its arguments. Each type builds a new
 * Bundle on every getArguments call, and equals and hashCode work on the argument values, so two
 * requests holding the same values count as equal.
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
 * Holds no state of its own; it only scopes the private request types and their factory.
 */
class NewsFeedNavDirections {
    /**
     * Request to move the chosen topics into one group; the ids arrive as an IntArray reference,
     * so equality and hashing depend on the array's contents at the moment they are called.
     */
    private class MoveTopicToGroupArgs(
        private val selectedTopicIds: IntArray,
        private val topicGroupId: Int
    ) : NavDirections {
        /**
         * Creates a new Bundle on each call, so callers can change the returned Bundle without
         * affecting later calls; a reader must use these exact key strings.
         */
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putIntArray("selectedTopicIds", this.selectedTopicIds)
                __result.putInt("topicGroupId", this.topicGroupId)
                return __result
            }

        override fun getActionId(): Int = R.id.action_global_nav_move_topic_to_group_fragment
        
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MoveTopicToGroupArgs) return false
            val o = other
            // Arrays are compared by content, as hashCode also uses their content
            if (!selectedTopicIds.contentEquals(o.selectedTopicIds)) return false
            if (topicGroupId != o.topicGroupId) return false
            return true
        }

        /**
         * Folds each field in with the multiply-by-31 step, starting from 0; for an empty
         * selectedTopicIds, contentHashCode gives 1, so with topicGroupId 5 the steps are 31*0+1 =
         * 1 and then 31*1+5 = 36.
         */
        override fun hashCode(): Int {
            var result = 0
            result = 31 * result + selectedTopicIds.contentHashCode()
            result = 31 * result + topicGroupId.hashCode()
            return result
        }

        override fun toString(): String =
            "ActionGlobalNavMoveTopicToGroupFragment(selectedTopicIds=${selectedTopicIds.contentToString()}, topicGroupId=${topicGroupId})"
    }

    /**
     * Request for the more-filters destination carrying only the screen string; it is a different
     * class from the same-named one in SearchNavDirections, so instances from the two files never
     * compare equal even when action id and screen match.
     */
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
            // A Boolean adds 1 for true and 0 for false, so the hash is 31*0+1 = 1 or 0.
            result = 31 * result + (if (isNewsFeedScreen) 1 else 0)
            return result
        }

        override fun toString(): String =
            "NavigateToAllFilters(isNewsFeedScreen=${isNewsFeedScreen})"
    }

    /**
     * Request to open one feed entry's details; every field but position may be null, and all five
     * keys are written to the Bundle even when their value is null.
     */
    private class NavigateToNewsFeedDetails(
        private val position: Int,
        private val searchText: String?,
        private val feedTile: FeedTile?,
        private val notificationNewsFeed: NewsFeed?,
        private val topicId: String?
    ) : NavDirections {
        override fun getArguments(): Bundle {
                val __result = Bundle()
                __result.putInt("position", this.position)
                __result.putString("searchText", this.searchText)
                // The branch is chosen from the declared FeedTile class, not from the stored
                // value, so a null feedTile still goes through the Parcelable or Serializable path
                // and is stored as null; if FeedTile were neither, every call would throw
                // UnsupportedOperationException, even with feedTile null.
                if (Parcelable::class.java.isAssignableFrom(FeedTile::class.java)) {
                    __result.putParcelable("feedTile", this.feedTile as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(FeedTile::class.java)) {
                    __result.putSerializable("feedTile", this.feedTile as Serializable?)
                } else {
                    throw UnsupportedOperationException(FeedTile::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The same class-based choice is made for NewsFeed after feedTile is already
                // written, so a throw here discards a Bundle that already holds position,
                // searchText and feedTile.
                if (Parcelable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                    __result.putParcelable("notificationNewsFeed", this.notificationNewsFeed as
                            Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                    __result.putSerializable("notificationNewsFeed", this.notificationNewsFeed as
                            Serializable?)
                } else {
                    throw UnsupportedOperationException(NewsFeed::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                __result.putString("topicId", this.topicId)
                return __result
            }

        override fun getActionId(): Int = R.id.navigateToNewsFeedDetails
        
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToNewsFeedDetails) return false
            val o = other
            if (position != o.position) return false
            if (searchText != o.searchText) return false
            // The two model fields use their own equals, so whether two requests match depends on
            // how FeedTile and NewsFeed define equality.
            if (feedTile != o.feedTile) return false
            if (notificationNewsFeed != o.notificationNewsFeed) return false
            if (topicId != o.topicId) return false
            return true
        }

        override fun hashCode(): Int {
            var result = 0
            result = 31 * result + position.hashCode()
            // Null fields add 0; with position 2 and all other fields null the steps run 2, 62,
            // 1922, 59582, 1847042.
            result = 31 * result + (searchText?.hashCode() ?: 0)
            result = 31 * result + (feedTile?.hashCode() ?: 0)
            result = 31 * result + (notificationNewsFeed?.hashCode() ?: 0)
            result = 31 * result + (topicId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "NavigateToNewsFeedDetails(position=${position}, searchText=${searchText}, feedTile=${feedTile}, notificationNewsFeed=${notificationNewsFeed}, topicId=${topicId})"
    }

    /**
     * Each function returns the NavDirections interface, so callers never see the private types
     * and only the action id and arguments are visible to them.
     */
    public companion object ActionFactory {
        /**
         * The caller's array is kept by reference, so changing it after this call changes what the
         * request compares and hashes as.
         */
        public fun moveTopicToGroup(selectedTopicIds: IntArray, topicGroupId: Int): NavDirections =
            MoveTopicToGroupArgs(selectedTopicIds, topicGroupId)

        /**
         * Creates a NavDirections instance for the navigateToAllFilters action.
         */
        public fun allFilters(isNewsFeedScreen: Boolean): NavDirections =
            NavigateToAllFilters(isNewsFeedScreen)

        /**
         * Creates a NavDirections instance for the navigateToMoreFilters action.
         */
        public fun moreFilters(screen: String): NavDirections = NavigateToMoreFilters(screen)

        /**
         * Creates a NavDirections instance for the navigateToNewsFeedDetails action.
         */
        public fun newsFeedDetails(
            position: Int,
            searchText: String?,
            feedTile: FeedTile?,
            notificationNewsFeed: NewsFeed?,
            topicId: String?,
        ): NavDirections = NavigateToNewsFeedDetails(
            position, searchText, feedTile, notificationNewsFeed, topicId)
    }
}
