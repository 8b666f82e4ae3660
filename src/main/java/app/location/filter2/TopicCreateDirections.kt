/*
 * Builds the navigation action from the topic creation screen to the regional location screen. The
 * companion factory wraps both values in a private NavDirections. Its getArguments packs them
 * under the keys regionalLocation and navTitle, which
 * RegionalLocationSelectionFragmentArgs.fromBundle reads back.
 */
package app.location.filter2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.RegionalLocations
import java.io.Serializable

/**
 * Directions for destinations reachable from nav_topic_create_screen.
 */
public class TopicCreateDirections private constructor() {
  private data class ToRegionalLocationAction(
    public val regionalLocation: RegionalLocations?,
    public val navTitle: String,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_nav_topic_create_screen_to_nav_topic_create_location_regional

    public override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is checked first, so a type that implements both interfaces is stored with
      // putParcelable. A null regionalLocation is stored as a null value under the key.
      if (Parcelable::class.java.isAssignableFrom(RegionalLocations::class.java)) {
        result.putParcelable("regionalLocation", this.regionalLocation as Parcelable?)
      }
      else if (Serializable::class.java.isAssignableFrom(RegionalLocations::class.java)) {
        result.putSerializable("regionalLocation", this.regionalLocation as Serializable?)
      }
      else {
        throw UnsupportedOperationException(RegionalLocations::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putString("navTitle", this.navTitle)
      return result
    }

    /**
     * Names the action after its navigation id rather than its class name.
     */
    public override fun toString(): String =
        "ActionNavTopicCreateScreenToNavTopicCreateLocationRegional(regionalLocation=" + regionalLocation +
            ", navTitle=" + navTitle + ")"
  }

  public companion object {
    public fun toRegionalLocationAction(regionalLocation: RegionalLocations?, navTitle: String):
        NavDirections = ToRegionalLocationAction(regionalLocation, navTitle)
  }
}
