/*
 * Rebuilds the regional location screen's arguments from a navigation Bundle, reading the same two
 * keys that TopicCreateDirections writes. fromBundle checks regionalLocation first and then
 * navTitle. It throws on a missing key instead of using a default.
 */
package app.location.filter2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalvitor.mediaportal.data.network.models.RegionalLocations
import java.io.Serializable

public data class RegionalLocationSelectionFragmentArgs(
  public val regionalLocation: RegionalLocations?,
  public val navTitle: String,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): RegionalLocationSelectionFragmentArgs {
      // Set before any read so the bundle can restore the app's own Parcelable or Serializable
      // classes.
      bundle.classLoader = RegionalLocationSelectionFragmentArgs::class.java.classLoader
      val __regionalLocation : RegionalLocations?
      if (bundle.containsKey("regionalLocation")) {
        if (Parcelable::class.java.isAssignableFrom(RegionalLocations::class.java) ||
            Serializable::class.java.isAssignableFrom(RegionalLocations::class.java)) {
          // A key that is present but holds null gives a null regionalLocation, which the nullable
          // field allows.
          __regionalLocation = bundle.get("regionalLocation") as RegionalLocations?
        }
        else {
          throw UnsupportedOperationException(RegionalLocations::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      }
      else {
        throw IllegalArgumentException("Required argument \"regionalLocation\" is missing and does not have an android:defaultValue")
      }
      val __navTitle : String?
      if (bundle.containsKey("navTitle")) {
        __navTitle = bundle.getString("navTitle")
        // navTitle is non-null, so a null stored under a present key is rejected.
        if (__navTitle == null) {
          throw IllegalArgumentException("Argument \"navTitle\" is marked as non-null but was passed a null value.")
        }
      }
      else {
        throw IllegalArgumentException("Required argument \"navTitle\" is missing and does not have an android:defaultValue")
      }
      return RegionalLocationSelectionFragmentArgs(__regionalLocation, __navTitle)
    }
  }
}
