/*
 * Gson model for an account manager's contact card, mapping JSON keys such as display_name and
 * team_name onto non-null strings.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class AccountManagerContact(
    @SerializedName("display_name")
    val displayName:String,
    @SerializedName("phone")
    val phone:String,
    @SerializedName("email")
    val email:String,
    @SerializedName("photo")
    val photo:String,
    @SerializedName("team_name")
    val teamName:String
)
