package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

/**
 * clientType defaults to "mobile", but callers may still pass null explicitly.
 */
class LoginWithCredRequest(@c_2("username") val email: String,
                           @c_2("password") val password: String,
                           @c_2("client_type") val clientType: String? = "mobile")
