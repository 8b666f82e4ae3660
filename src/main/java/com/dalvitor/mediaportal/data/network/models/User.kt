package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * Every field is non-null with no default. Most tags match their property names, but "UserLocale"
 * and "culture_name" are spelled differently from userLocale and cultureName.
 */
data class User(
    @c_2("userId")
    val userId: String,
    @c_2("email") val email: String,
    @c_2("userName") val userName: String,
    @c_2("displayName") val displayName: String,
    @c_2("customerNumber") val customerNumber: String,
    @c_2("accountTeamEmail") val accountTeamEmail: String,
    @c_2("accountManagerEmail") val accountManagerEmail: String,
    @c_2("timeZone") val timeZone: String,
    @c_2("timeID") val timeID: Int,
    @c_2("currency") val currency: String,
    @c_2("currencyPrefix") val currencyPrefix: String,
    @c_2("userLanguageID") val userLanguageID: Int,
    @c_2("countryID") val countryID: Int,
    @c_2("country") val country: String,
    @c_2("UserLocale") val userLocale: String,
    @c_2("isSEAUser") val isSEAUser: Boolean,
    @c_2("culture_name") val cultureName: String
)
