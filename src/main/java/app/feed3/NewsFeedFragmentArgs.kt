/*
 * Rebuilds the feed screen's navigation arguments from a Bundle. fromBundle requires a non-null
 * "feedTile" entry and throws IllegalArgumentException when the key is missing or the value is
 * null.
 */
package app.feed3

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalvitor.mediaportal.domain.models.FeedTile
import java.io.Serializable

data class NewsFeedFragmentArgs(
    val feedTile: FeedTile
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): app.feed3.NewsFeedFragmentArgs {
            // Sets the class loader so a Parcelable or Serializable FeedTile can be unmarshalled
            // with the app's classes.
            bundle.classLoader = app.feed3.NewsFeedFragmentArgs::class.java.classLoader
            val __feedTile: FeedTile?
            if (bundle.containsKey("feedTile")) {
                // This checks the FeedTile class itself, not the stored value, so for a given
                // build it either always passes or always throws.
                if (Parcelable::class.java.isAssignableFrom(FeedTile::class.java)
                    || Serializable::class.java.isAssignableFrom(FeedTile::class.java)
                ) {
                    // A stored value of another type fails this cast with ClassCastException.
                    __feedTile = bundle.get("feedTile") as FeedTile?
                } else {
                    throw UnsupportedOperationException(
                        FeedTile::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                if (__feedTile == null) {
                    throw IllegalArgumentException("Argument \"feedTile\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"feedTile\" is missing and does not have an android:defaultValue")
            }
            return app.feed3.NewsFeedFragmentArgs(__feedTile)
        }
    }
}
