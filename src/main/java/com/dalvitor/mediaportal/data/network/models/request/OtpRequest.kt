package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

/**
 * debugMode is a String, not a Boolean; all three fields are required.
 */
class OtpRequest(@c_2("email") val email: String,
                 @c_2("device_id") val deviceID: String,
                 @c_2("debug") val debugMode: String)
