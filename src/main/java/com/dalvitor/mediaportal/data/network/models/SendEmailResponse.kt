/*
 * Maps the JSON key status onto result and keeps the message text.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class SendEmailResponse (
    @SerializedName("status")
    val result : String,
    @SerializedName("message")
    val message : String
)
