/*
 * Builds the navigation actions used to leave the feed: a settings action with no arguments, and a
 * details action that carries a list position plus optional search text, tile, notification feed
 * and topic id.
 */
package app.today

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.navigation.directions.NewsFeedNavDirections
import com.dalvitor.mediaportal.R.id as NavigationIds
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed

/**
 * Directions map out the pile of `<arguments>` for any action.
 */
class FeedDirections {

    companion object Actions {
        fun toSettings(): NavDirections = ActionOnlyNavDirections(NavigationIds.navigateSettingFragment)

        fun toSearchFeed(
            position: Int,
            searchText: String?,
            feedTile: FeedTile?,
            notificationNewsFeed: NewsFeed?,
            topicId: String?
        ): NavDirections {
            // Arguments pass through in order, and any of the four nullable ones may be null; the
            // adapter's tap handler makes this same call with all four set to null.
            return NewsFeedNavDirections.newsFeedDetails(
                position,
                searchText,
                feedTile,
                notificationNewsFeed,
                topicId
            )
        }
    }
}
