/*
 * Collects the navigation directions used from the topic feeds screen in a companion object, so
 * callers use them like static functions.
 */
package app.topic2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.navigation.directions.NewsFeedNavDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed

class TopicNavigation {
    companion object Actions {

        /**
         * This passes no arguments and only navigates to the create report destination.
         */
        fun createReportAction(): NavDirections = ActionOnlyNavDirections(
            R.id.action_nav_topic_feeds_screen_to_nav_create_report
        )

        fun newsFeedAction(isNewsFeedScreen: Boolean) =
            NewsFeedNavDirections.allFilters(isNewsFeedScreen)

        fun screenAction(screen: String) =
            NewsFeedNavDirections.moreFilters(screen)

        /**
         * All five values are passed on unchanged and in the same order, and the nullable ones may
         * be null.
         */
        fun feedTileAction(
            position: Int, searchText: String?,
            feedTile: FeedTile?, notificationNewsFeed: NewsFeed?,
            topicId: String?
        ) =
            NewsFeedNavDirections.newsFeedDetails(
                position, searchText,
                feedTile, notificationNewsFeed, topicId
            )
    }
}
