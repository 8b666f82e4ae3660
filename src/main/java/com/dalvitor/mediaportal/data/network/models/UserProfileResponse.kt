/*
 * Holds a user's profile as plain strings. Each JSON key matches its property name except userId,
 * which is read from "userid", so a renamed key needs a matching annotation change.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    @SerializedName("userid")
    val userId: String,
    @SerializedName("portfolioName")
    val portfolioName: String,
    @SerializedName("accountManagerName")
    val accountManagerName: String,
    @SerializedName("accountTeamName")
    val accountTeamName: String,
    @SerializedName("companyName")
    val companyName: String,
    @SerializedName("userType")
    val userType: String,
    @SerializedName("userCountry")
    val userCountry: String
)
