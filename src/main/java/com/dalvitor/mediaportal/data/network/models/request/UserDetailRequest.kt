/*
 * Maps three login-related flags to the JSON keys client_type, isIPUser and isStayLoggedIn.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so UserDetailRequest() yields client_type "web", isIPUser false,
 * isStayLoggedIn true.
 */
data class UserDetailRequest(
    @SerializedName("client_type")
    val clientType: String = "web",
    @SerializedName("isIPUser")
    val isIPUser: Boolean = false,
    @SerializedName("isStayLoggedIn")
    val isStayLoggedIn: Boolean = true
)
