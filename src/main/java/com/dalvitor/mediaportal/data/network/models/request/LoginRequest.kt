/*
 * Login request body; Gson sends deviceID as device_id, the other two under their own names.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

class LoginRequest(
    @SerializedName("email")
    val email: String,

    @SerializedName("device_id")
    val deviceID: String,

    @SerializedName("auth_code")
    val auth_code: String
)
