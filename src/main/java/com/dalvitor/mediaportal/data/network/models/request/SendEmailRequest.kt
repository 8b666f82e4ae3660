package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

/**
 * email defaults to "" rather than null; only message is required.
 */
data class SendEmailRequest(
    @c_2("emails")
    val email: String? = "",
    @c_2("subject")
    val subject: String = "Dalvitor App Report",
    @c_2("message")
    val message: String
)
