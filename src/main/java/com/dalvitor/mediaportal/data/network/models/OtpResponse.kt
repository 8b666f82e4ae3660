/*
 * Pairs a server message with an optional content object.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class OtpResponse(
    @SerializedName("message")
    val message: String,
    @SerializedName("content")
    val content: Content?
)
