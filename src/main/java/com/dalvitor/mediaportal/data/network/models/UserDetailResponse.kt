/*
 * Holds the providers a user subscribes to, read from "subscriptions"; the list may be null.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class UserDetailResponse(
    @SerializedName("subscriptions")
    val subscriptionList: List<Provider>?,
)
