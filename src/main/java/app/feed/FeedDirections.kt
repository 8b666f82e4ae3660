package app.feed

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.navigation.directions.NewsFeedNavDirections
import com.dalvitor.mediaportal.R

/**
 * Navigation actions leaving the feed screen. Topic and screen routes delegate to
 * NewsFeedNavDirections, so both screens build the same directions.
 */
class FeedDirections {
    companion object {
        fun toFeedToCreateReport(): NavDirections = ActionOnlyNavDirections(R.id.action_feedFragment_to_nav_create_report)
        fun toFeedToSettings(): NavDirections = ActionOnlyNavDirections(R.id.action_feedFragment_to_navigateToSettingsFragment)

        fun toNewsFeedTopics(isNewsFeedScreen: Boolean, isAllTopics: Boolean): NavDirections =
            NewsFeedNavDirections.allFilters(isNewsFeedScreen)

        fun toScreen(screen: String): NavDirections =
            NewsFeedNavDirections.moreFilters(screen)

    }

}
