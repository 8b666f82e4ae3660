/*
 * Holds one key-value string pair that can be written to a Parcel and rebuilt from it.
 */
package app.player

import android.os.Parcel
import android.os.Parcelable

data class MetaData(val key: String, val value: String) : Parcelable {
    /**
     * Reads the two strings in the order writeToParcel wrote them; the non-null assertion throws
     * if a null string comes back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MetaData> {
        override fun createFromParcel(parcel: Parcel): MetaData {
            return MetaData(parcel)
        }

        override fun newArray(size: Int): Array<MetaData?> {
            return arrayOfNulls(size)
        }
    }
}
