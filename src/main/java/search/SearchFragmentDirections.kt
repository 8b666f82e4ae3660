/*
 * Builds the navigation actions the search screen uses: a fixed action to report creation, and a
 * more-filters route keyed by a screen name.
 */
package search

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.navigation.directions.SearchNavDirections
import com.dalvitor.mediaportal.R

class SearchFragmentDirections {

    companion object {
        fun toCreateReport(): NavDirections = ActionOnlyNavDirections(R.id.action_searchFragment_to_nav_create_report)

        fun toScreen(screen: String): NavDirections = SearchNavDirections.moreFilters(screen)
    }
}
