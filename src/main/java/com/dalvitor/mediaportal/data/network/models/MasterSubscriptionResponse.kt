/*
 * Gson target that holds only whether the subscription is active.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class MasterSubscriptionResponse(
    @SerializedName("active")
    val active: Boolean
)
