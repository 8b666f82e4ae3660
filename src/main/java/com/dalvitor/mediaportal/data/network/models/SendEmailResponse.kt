package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * The "status" key fills result, not a property named status.
 */
data class SendEmailResponse (
    @c_2("status")
    val result : String,
    @c_2("message")
    val message : String
)
