/*
 * Account active flag; because every parameter has a default, a missing isActive key reads as
 * true.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class AccountStatusResponse(
    @SerializedName("isActive")
    val isActive: Boolean = true,
)
