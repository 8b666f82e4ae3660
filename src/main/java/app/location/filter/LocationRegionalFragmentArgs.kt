/*
 * Reads the required mainLocation navigation argument from a Bundle and wraps it in a typed
 * arguments object. fromBundle throws instead of returning when the key is absent, the stored
 * value is null or MainLocation is neither Parcelable nor Serializable.
 */
package app.location.filter

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalvitor.mediaportal.domain.models.MainLocation
import java.io.Serializable

data class LocationRegionalFragmentArgs(
    val mainLocation: MainLocation,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LocationRegionalFragmentArgs {
            // Setting the class loader lets the bundle rebuild a parcelled MainLocation using the
            // app's own classes.
            bundle.classLoader = LocationRegionalFragmentArgs::class.java.classLoader
            val __mainLocation: MainLocation?
            if (bundle.containsKey("mainLocation")) {
                // This check is made on the class itself, not on the stored value, so it gives the
                // same result on every call.
                if (Parcelable::class.java.isAssignableFrom(
                        MainLocation::class.java
                    ) || Serializable::class.java.isAssignableFrom(
                        MainLocation::class.java
                    )
                ) {
                    __mainLocation = bundle.get("mainLocation") as MainLocation?
                } else {
                    throw UnsupportedOperationException(
                        MainLocation::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // A key that is present but holds null is rejected just like a missing key.
                if (__mainLocation == null) {
                    throw IllegalArgumentException(
                        "Argument \"mainLocation\" is marked as non-null but was passed a null value."
                    )
                }
            } else {
                throw IllegalArgumentException(
                    "Required argument \"mainLocation\" is missing and does not have an android:defaultValue"
                )
            }
            return LocationRegionalFragmentArgs(__mainLocation)
        }
    }
}
