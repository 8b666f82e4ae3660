/*
 * Body for sending a message by email. Only message is required, and subject falls back to a fixed
 * title.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

data class SendEmailRequest(
    @SerializedName("emails")
    val email: String? = "",
    @SerializedName("subject")
    val subject: String = "Dalvitor App Report",
    @SerializedName("message")
    val message: String
)
