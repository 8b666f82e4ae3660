/*
 * Login reply that Gson maps from snake_case keys to camelCase properties. accessToken is
 * non-null, while refreshToken and token are nullable.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("message") val message: String,
    @SerializedName("user_name") val userName: String,
    @SerializedName("user_id") val userID: Long,
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("token") val token: String?
)
