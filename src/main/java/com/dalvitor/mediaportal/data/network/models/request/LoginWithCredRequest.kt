/*
 * Credential login body; Gson sends email under the username key, and clientType defaults to
 * mobile.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

class LoginWithCredRequest(@SerializedName("username") val email: String,
                           @SerializedName("password") val password: String,
                           @SerializedName("client_type") val clientType: String? = "mobile")
