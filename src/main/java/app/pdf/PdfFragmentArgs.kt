/*
 * Navigation arguments for a screen that needs one non-null NewsFeed, read back from a Bundle
 * under the key "newsFeed".
 */
package app.pdf

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalvitor.mediaportal.domain.models.NewsFeed
import java.io.Serializable

data class PdfFragmentArgs(
    val newsFeed: NewsFeed
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PdfFragmentArgs {
            return readFromBundle(bundle)
        }

        private fun readFromBundle(bundle: Bundle): PdfFragmentArgs {
            // The class loader is set before any read so the bundle can unmarshal NewsFeed with
            // this app's classes.
            bundle.classLoader = PdfFragmentArgs::class.java.classLoader
            val newsFeed: NewsFeed?
            if (bundle.containsKey("newsFeed")) {
                // This is checked at runtime on the class itself, so a NewsFeed that is neither
                // Parcelable nor Serializable fails even when the key is present.
                if (Parcelable::class.java.isAssignableFrom(NewsFeed::class.java) ||
                        Serializable::class.java.isAssignableFrom(NewsFeed::class.java)) {
                    newsFeed = bundle.get("newsFeed") as NewsFeed?
                } else {
                    throw UnsupportedOperationException(NewsFeed::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but maps to null is rejected, just like a missing key, so
                // the returned args always hold a NewsFeed.
                if (newsFeed == null) {
                    throw IllegalArgumentException(
                            "Argument \"newsFeed\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"newsFeed\" is missing and " +
                        "does not have an android:defaultValue")
            }
            return PdfFragmentArgs(newsFeed)
        }
    }
}
