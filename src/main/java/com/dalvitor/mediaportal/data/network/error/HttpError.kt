/*
 * Gson model for an error body, with a nullable code and message.
 */
package com.dalvitor.mediaportal.data.network.error

import com.google.gson.annotations.SerializedName

data class HttpError(
    @SerializedName("code") val code: String?,
    @SerializedName("message") val message: String?
)
