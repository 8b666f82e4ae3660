/*
 * Describes a user and their delivery set. userID, deliverySetID and authCode are read as Long
 * numbers, while customerNumber is read as a String.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("userID")
    val userID: Long,
    @SerializedName("userName")
    val userName: String,
    @SerializedName("deliverySetID")
    val deliverySetID: Long,
    @SerializedName("deliverySetName")
    val deliverySetName: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("customerNumber")
    val customerNumber: String,
    @SerializedName("authCode")
    val authCode: Long,
)
