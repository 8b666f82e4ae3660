/*
 * Supplies NavDirections for the feed list. Sort and search are action-only ids with no arguments,
 * while the filter action delegates to NewsFeedNavDirections.allFilters with the screen flag.
 */
package app.feed3

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.navigation.directions.NewsFeedNavDirections
import com.dalvitor.mediaportal.R

class NewsFeedListDirections {
    companion object {
        fun actionNavigateToSortFeedFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_navigateToNewsFeedList_to_sortFeedFragment)

        fun actionToFeedFilter(isNewsFeedScreen: Boolean): NavDirections = NewsFeedNavDirections.allFilters(isNewsFeedScreen)

        fun actionToSearch(): NavDirections = ActionOnlyNavDirections(R.id.action_to_search)
    }
}
