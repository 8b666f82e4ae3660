/*
 * Holds one saved feed search as a Gson-readable, Parcelable value with field-by-field equality.
 * Gson fills the private fields from the snake_case keys named in SerializedName. writeToParcel
 * and CREATOR must write and read the six values in the same order, so that a parceled copy
 * compares equal to its source.
 */
package app.mapper

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds the saved search data.
 *
 */
class FeedConfigurationData(
    @field:SerializedName("saved_search_id")
    private val savedSearchID: String,
    @field:SerializedName("search_text")
    private val searchText: String?,
    @field:SerializedName("support_syndication")
    private val supportSyndication: Boolean,
    @field:SerializedName("user_id")
    private val userId: String,
    @field:SerializedName("sort_order")
    private val sortOrder: Int,
    @field:SerializedName("title")
    private val title: String
) : Parcelable {

    /**
     * Only the syndication flag can be read from outside; the other fields are used only by
     * equality, hashing, toString and parceling.
     */
    val isSupportSyndication: Boolean
        get() = supportSyndication


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedConfigurationData) {
            return false
        }
        val that: FeedConfigurationData = other
        if (savedSearchID != that.savedSearchID) {
            return false
        }
        if (searchText != that.searchText) {
            return false
        }
        if (supportSyndication != that.supportSyndication) {
            return false
        }
        if (userId != that.userId) {
            return false
        }
        if (sortOrder != that.sortOrder) {
            return false
        }
        if (title != that.title) {
            return false
        }
        return true
    }

    /**
     * Combines the same six fields as equals, using the multiplier 31, so equal objects hash
     * alike. A null searchText adds 0, and the flag adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = savedSearchID.hashCode()
        result = 31 * result + (searchText?.hashCode() ?: 0)
        result = 31 * result + if (supportSyndication) 1 else 0
        result = 31 * result + userId.hashCode()
        result = 31 * result + sortOrder
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "FeedConfigurationData(savedSearchID=" + savedSearchID +
                ", searchText=" + searchText +
                ", supportSyndication=" + supportSyndication +
                ", userId=" + userId +
                ", sortOrder=" + sortOrder + ", title=" + title + ")"
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(savedSearchID)
        out.writeString(searchText)
        // The flag is stored as an int, and createFromParcel reads any non-zero value back as
        // true.
        out.writeInt(if (supportSyndication) 1 else 0)
        out.writeString(userId)
        out.writeInt(sortOrder)
        out.writeString(title)
    }



    companion object CREATOR : Parcelable.Creator<FeedConfigurationData> {
        /**
         * Reads the values in the order they were written. The !! reads hold only if the id, user
         * id and title were written non-null, while searchText may come back null.
         */
        override fun createFromParcel(parcel: Parcel): FeedConfigurationData {
            return FeedConfigurationData(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<FeedConfigurationData?> {
            return arrayOfNulls(size)
        }
    }

}
