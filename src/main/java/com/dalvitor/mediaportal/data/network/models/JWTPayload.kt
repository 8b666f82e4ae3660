/*
 * Gson target for a token payload's user and exp values, both nullable.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class JWTPayload(
    @SerializedName("user")
    val user: User?,
    @SerializedName("exp")
    val exp: Long?
)
