/*
 * Builds argument-free navigation directions from the more-filters screen to the contacts,
 * location, outlets and sentiments pickers. The private constructor leaves the companion functions
 * as the only entry points.
 */
package presentation.filter

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class FilterFragmentDirections private constructor() {
    companion object {
        fun toContacts(): NavDirections = ActionOnlyNavDirections(R.id.action_moreFiltersFragment_to_nav_contacts)
        fun toLocation(): NavDirections = ActionOnlyNavDirections(R.id.action_moreFiltersFragment_to_nav_location)
        fun toOutlets(): NavDirections = ActionOnlyNavDirections(R.id.action_moreFiltersFragment_to_nav_outlets)
        fun toSentiments(): NavDirections = ActionOnlyNavDirections(R.id.action_moreFiltersFragment_to_nav_sentiments)
    }
}
