/*
 * Wraps the list of delivery users read from the JSON key "data".
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class UserDeliveryResponse(
    @SerializedName("data")
    val userList: List<DeliveryUser>
)
