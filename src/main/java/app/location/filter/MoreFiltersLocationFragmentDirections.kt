/*
 * Builds the navigation action from the more-filters location screen to the sub-location screen,
 * carrying a MainLocation in a Bundle. It uses the key "mainLocation", which is also the key
 * LocationRegionalFragmentArgs.fromBundle reads.
 */
package app.location.filter

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MainLocation
import java.io.Serializable

class MoreFiltersLocationFragmentDirections {
    private data class ActionMoreFiltersLocationFragmentToMoreFilterSubLocationFragment(
        private val mainLocation: MainLocation,
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_moreFiltersLocationFragment_to_moreFilterSubLocationFragment

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is tested first, so a type that implements both interfaces is stored as a
            // Parcelable.
            if (Parcelable::class.java.isAssignableFrom(MainLocation::class.java)) {
                result.putParcelable("mainLocation", this.mainLocation as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(MainLocation::class.java)) {
                result.putSerializable("mainLocation", this.mainLocation as Serializable)
            } else {
                // Thrown only when arguments are requested, not when the action object is created.
                throw UnsupportedOperationException(
                    MainLocation::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum."
                )
            }

            return result
        }
    }

    companion object {
        /**
         * Returns an object that holds the location, so the Bundle is only built when navigation
         * asks for it.
         */
        fun actionToMoreFilterSubLocation(mainLocation: MainLocation): NavDirections =
            ActionMoreFiltersLocationFragmentToMoreFilterSubLocationFragment(mainLocation)
    }
}
