/*
 * Offers factory functions that return NavDirections for moving from the all-filters destination
 * to eight filter screens: date, media type, sort, sort order, contacts, sentiments, location and
 * outlets. Each one wraps a navigation action id in ActionOnlyNavDirections, so no arguments
 * travel with the navigation.
 */
package app.filter

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class FilterNavigationActions {

    companion object {
        fun getDateFilterAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_allFilterFragment_to_myFilterDateFragment)

        fun getMediaTypeFilterAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_allFilterFragment_to_mediaTypeFilterFragment)

        fun getSortFilterAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_allFilterFragment_to_myFilterSortFragment)

        fun getSortOrderFilterAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_allFilterFragment_to_myFilterSortOrderFragment)

        fun getContactsAction(): NavDirections = ActionOnlyNavDirections(R.id.action_allFilterFragment_to_nav_contacts)
        fun getSentimentsAction():NavDirections = ActionOnlyNavDirections(R.id.action_allFilterFragment_to_nav_sentiments)
        fun getLocationAction() : NavDirections = ActionOnlyNavDirections(R.id.action_allFilterFragment_to_nav_location)
        fun getOutletsAction(): NavDirections =ActionOnlyNavDirections(R.id.action_allFilterFragment_to_nav_outlets)
    }

}
