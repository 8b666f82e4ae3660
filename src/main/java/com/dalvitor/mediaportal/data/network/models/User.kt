package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null with no default. Most tags match their property names, but "UserLocale"
 * and "culture_name" are spelled differently from userLocale and cultureName.
 */
data class User(
    @SerializedName("userId")
    val userId: String,
    @SerializedName("email") val email: String,
    @SerializedName("userName") val userName: String,
    @SerializedName("displayName") val displayName: String,
    @SerializedName("customerNumber") val customerNumber: String,
    @SerializedName("accountTeamEmail") val accountTeamEmail: String,
    @SerializedName("accountManagerEmail") val accountManagerEmail: String,
    @SerializedName("timeZone") val timeZone: String,
    @SerializedName("timeID") val timeID: Int,
    @SerializedName("currency") val currency: String,
    @SerializedName("currencyPrefix") val currencyPrefix: String,
    @SerializedName("userLanguageID") val userLanguageID: Int,
    @SerializedName("countryID") val countryID: Int,
    @SerializedName("country") val country: String,
    @SerializedName("UserLocale") val userLocale: String,
    @SerializedName("isSEAUser") val isSEAUser: Boolean,
    @SerializedName("culture_name") val cultureName: String
)
