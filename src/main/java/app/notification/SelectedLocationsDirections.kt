/*
 * Builds the navigation action to the regional selected locations destination and packs an
 * optional regional location and a title into its argument bundle. The implementing class is
 * private, so the companion function is the only way to get an instance. The action id is fixed,
 * and getArguments builds a fresh bundle on each call. equals and hashCode compare both fields, so
 * two actions with equal arguments count as equal.
 */
package app.notification

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.RegionalLocations
import java.io.Serializable

class SelectedLocationsDirections {

    companion object {
        fun toRegionalSelectedLocations(regionalLocation: RegionalLocations?, navTitle: String): NavDirections
                = ToRegionalSelectedLocations(regionalLocation, navTitle)
    }

    private class ToRegionalSelectedLocations(
        val regionalLocation: RegionalLocations?,
        val navTitle: String,
        ) : NavDirections {

        override fun getActionId(): Int =
            R.id.action_nav_topic_notification_selected_locations_to_nav_topic_notification_regional_selected_locations

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The branch depends only on the declared type RegionalLocations, not on the value, so
            // a null location is stored as null under the same key. If the type is neither
            // Parcelable nor Serializable, every call throws.
            if (Parcelable::class.java.isAssignableFrom(RegionalLocations::class.java)) {
                result.putParcelable("regionalLocation", this.regionalLocation as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(RegionalLocations::class.java)) {
                result.putSerializable("regionalLocation", this.regionalLocation as Serializable?)
            } else {
                throw UnsupportedOperationException(RegionalLocations::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putString("navTitle", this.navTitle)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as ToRegionalSelectedLocations

            if (regionalLocation != other.regionalLocation) return false
            if (navTitle != other.navTitle) return false

            return true
        }

        override fun hashCode(): Int {
            // A null location hashes to 0 through Kotlin's nullable hashCode extension. The title
            // is then mixed in with the multiplier 31.
            var result = regionalLocation.hashCode()
            result = 31 * result + navTitle.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionNavTopicNotificationSelectedLocationsToNavTopicNotificationRegionalSelectedLocations(regionalLocation=$regionalLocation, navTitle=$navTitle)"
        }
    }
}
