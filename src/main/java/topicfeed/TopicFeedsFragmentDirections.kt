package topicfeed

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.navigation.directions.NewsFeedNavDirections
import com.dalvitor.mediaportal.R

/**
 * The topic feed's actions: the all-filters and more-filters screens through the shared graph actions, and the
 * report creation after "add and create report".
 */
class TopicFeedsFragmentDirections {
    companion object {
        fun actionNavFilters(isNewsFeedScreen: Boolean): NavDirections = NewsFeedNavDirections.allFilters(isNewsFeedScreen)

        fun actionNavMoreFilters(screen: String): NavDirections = NewsFeedNavDirections.moreFilters(screen)

        fun actionNavReports(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_feeds_screen_to_nav_create_report)
    }
}
