/*
 * Holds a user's account, locale and account-team details as an immutable value and flattens it
 * into an Android Parcel so it can be passed between components. writeToParcel emits the fields in
 * declaration order. The nested Creator, exposed through the static CREATOR field, rebuilds the
 * object by reading that same sequence back. Nullable numbers and the Boolean flag are prefixed by
 * a presence int, while strings default to empty rather than null.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class UserProfile(

    val userID: String = "",
    val email: String = "",
    val userName: String = "",
    val displayName: String = "",
    val customerNumber: String = "",
    val accountTeamEmail: String = "",
    val accountManagerEmail: String = "",
    val timeZone: String = "",
    val timeID: Int? = null,
    val currency: String = "",
    val languageID: Int? = null,
    val countryID: Int? = null,
    val locale: String = "",
    val isSEAUser: Boolean? = null,
    val cultureName: String = "",
    val expireDate: Date? = null,
    val portfolioName: String = "",
    val accountManagerName: String = "",
    val accountTeamName: String = "",
    val companyName: String = "",
    val userType: String = "",
    val userCountry: String = ""

) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userID)
        out.writeString(email)
        out.writeString(userName)
        out.writeString(displayName)
        out.writeString(customerNumber)
        out.writeString(accountTeamEmail)
        out.writeString(accountManagerEmail)
        out.writeString(timeZone)
        // For timeID = 5 this writes 1 then 5; for null it writes only 0, so the reader must check
        // the flag before reading a value.
        if (timeID == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(timeID!!) }
        out.writeString(currency)
        if (languageID == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(languageID!!) }
        if (countryID == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(countryID!!) }
        out.writeString(locale)
        // The Boolean takes two ints: true gives 1,1, false gives 1,0, and null gives a lone 0.
        if (isSEAUser == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(if (isSEAUser == true) 1 else 0)
        }
        out.writeString(cultureName)
        // The Date goes through Java serialization, which records null itself, so it needs no
        // presence flag.
        out.writeSerializable(expireDate)
        out.writeString(portfolioName)
        out.writeString(accountManagerName)
        out.writeString(accountTeamName)
        out.writeString(companyName)
        out.writeString(userType)
        out.writeString(userCountry)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<UserProfile> {
        // Nullable values are preceded by a presence flag (0 = null)
        override fun createFromParcel(parcel: Parcel): UserProfile {
            // The arguments are positional and must follow writeToParcel's order exactly; one
            // misplaced read shifts every later field.
            return UserProfile(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readSerializable() as Date?,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Parcel uses this to allocate typed arrays when reading lists of profiles.
         */
        override fun newArray(size: Int): Array<UserProfile?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UserProfile> = Creator()

    }
}
