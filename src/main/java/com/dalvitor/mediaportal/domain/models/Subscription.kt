/*
 * Pairs a master subscription flag with a list of FeedTile subscriptions and flattens them into a
 * Parcel: the flag as 0 or 1, then the list size, then each tile written in place.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

data class Subscription(val masterSubscription: Boolean, val feedSubscriptions: List<FeedTile>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (masterSubscription) 1 else 0)
        // The count comes before the tiles so createFromParcel knows how many FeedTile reads to
        // make; two tiles write 2, then both tile payloads.
        dest.writeInt(feedSubscriptions.size)
        feedSubscriptions.forEach {
            it.writeToParcel(dest, flags)
        }

    }

    companion object CREATOR : Parcelable.Creator<Subscription> {
        override fun createFromParcel(parcel: Parcel): Subscription {
            // Any nonzero int reads as true, which covers the 1 written for true.
            val masterSubscription = parcel.readInt() != 0
            val feedSubscriptionsSize = parcel.readInt()
            val feedSubscriptions = mutableListOf<FeedTile>()
            repeat(feedSubscriptionsSize) {
                // Each tile is read with FeedTile.CREATOR directly, so FeedTile's write and read
                // must consume the same fields.
                feedSubscriptions.add(FeedTile.CREATOR.createFromParcel(parcel))
            }
            return Subscription(masterSubscription, feedSubscriptions)
        }

        override fun newArray(size: Int): Array<Subscription?> {
            return arrayOfNulls(size)
        }
    }
}
