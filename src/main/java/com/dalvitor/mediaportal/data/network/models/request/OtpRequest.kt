/*
 * OTP request body carrying an email, a device id and a debug flag that is sent as a string.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

class OtpRequest(@SerializedName("email") val email: String,
                 @SerializedName("device_id") val deviceID: String,
                 @SerializedName("debug") val debugMode: String)
