/*
 * A saved search shown as a feed tile that can be passed between Android components through a
 * Parcel. writeToParcel writes every property in constructor order, and Creator.createFromParcel
 * reads them back in that same order, so any added or reordered field must change in both places
 * together. The media type list is written as a count followed by one name per item.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem

data class FeedTile(
    val savedSearchID: String  = "",
    val userId: String  = "",
    var supportSyndication: Boolean = false,
    val sortOrder: Int  = 0,
    val searchText: String  = "",
    val mediaTypeList: List<FilterItem> =  arrayListOf(),
    var numberOfNewsFeed: Long = 0,
    val title: String  = "",
    var isSubscriptionEnabled:Boolean=false,
    var isUpdating:Boolean=false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(savedSearchID)
        parcel.writeString(userId)
        // Booleans are written as 1 or 0, and the reader takes any nonzero int as true.
        parcel.writeInt(if (supportSyndication) 1 else 0)
        parcel.writeInt(sortOrder)
        parcel.writeString(searchText)
        // The count comes first so the reader knows how many names to read; two items give the int
        // 2, then two strings.
        parcel.writeInt(mediaTypeList.size)
        mediaTypeList.forEach {
            parcel.writeString(it.name)
        }
        parcel.writeLong(numberOfNewsFeed)
        parcel.writeString(title)
        parcel.writeInt(if (isSubscriptionEnabled) 1 else 0)
        parcel.writeInt(if (isUpdating) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<FeedTile> {
        override fun createFromParcel(parcel: Parcel): FeedTile {
            // Arguments are read positionally, so their order must match writeToParcel exactly;
            // each !! relies on a non-null String having been written.
            return FeedTile(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt().let {
                    val list = ArrayList<FilterItem>(it)
                    repeat(it) {
                        // The item is rebuilt from its name, so valueOf throws if a written name
                        // matches no constant.
                        list.add(FilterItem.valueOf(parcel.readString()!!))
                    }
                    list
                },
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FeedTile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedTile> = Creator()
    }

}
