/*
 * Rebuilds the news feed details pager arguments from a navigation Bundle, reading five keys in
 * constructor order. Each key must be present, even when its value may be null. Key presence and
 * value are checked separately, so a key stored with a null value is accepted and only an absent
 * key throws IllegalArgumentException.
 */
package app.player

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed
import java.io.Serializable

data class NewsFeedDetailsViewPagerFragmentArgs(
    val position: Int,
    val searchText: String?,
    val feedTile: FeedTile?,
    val notificationNewsFeed: NewsFeed?,
    val topicId: String?,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewsFeedDetailsViewPagerFragmentArgs {
            // Sets the bundle's class loader to this class's loader so the FeedTile and NewsFeed
            // values read below can be resolved.
            bundle.classLoader = NewsFeedDetailsViewPagerFragmentArgs::class.java.classLoader
            val __position: Int
            // Presence decides here, not a default: getInt would return 0 for a missing key, so
            // without this check a missing position would silently read as the first page.
            if (bundle.containsKey("position")) {
                __position = bundle.getInt("position")
            } else {
                throw IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue")
            }
            val __searchText : String?
            if (bundle.containsKey("searchText")) {
                // A "searchText" key stored with a null value yields null here; only a missing key
                // throws.
                __searchText = bundle.getString("searchText")
            } else {
                throw IllegalArgumentException("Required argument \"searchText\" is missing and does not have an android:defaultValue")
            }
            val __feedTile : FeedTile?
            if (bundle.containsKey("feedTile")) {
                // The check is on the declared class FeedTile, not on the stored value, so it
                // gives the same answer on every call. If FeedTile implements neither interface,
                // reading fails with UnsupportedOperationException even when the key exists.
                if (Parcelable::class.java.isAssignableFrom(FeedTile::class.java) ||
                    Serializable::class.java.isAssignableFrom(FeedTile::class.java)) {
                    // The cast allows null, so a null stored under "feedTile" gives a null
                    // feedTile; a stored value of another type throws ClassCastException.
                    __feedTile = bundle.get("feedTile") as FeedTile?
                } else {
                    throw UnsupportedOperationException(FeedTile::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"feedTile\" is missing and does not have an android:defaultValue")
            }
            val __notificationNewsFeed : NewsFeed?
            if (bundle.containsKey("notificationNewsFeed")) {
                if (Parcelable::class.java.isAssignableFrom(NewsFeed::class.java) ||
                    Serializable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                    // Same rules as feedTile: a null stored under the key gives null, and a
                    // missing key throws below.
                    __notificationNewsFeed = bundle.get("notificationNewsFeed") as NewsFeed?
                } else {
                    throw UnsupportedOperationException(NewsFeed::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"notificationNewsFeed\" is missing and does not have an android:defaultValue")
            }
            val __topicId : String?
            if (bundle.containsKey("topicId")) {
                __topicId = bundle.getString("topicId")
            } else {
                throw IllegalArgumentException("Required argument \"topicId\" is missing and does not have an android:defaultValue")
            }
            return NewsFeedDetailsViewPagerFragmentArgs(__position, __searchText, __feedTile, __notificationNewsFeed, __topicId)
        }
    }
}
