/*
 * Gson maps the privacy_policy and terms_and_conditions JSON keys onto two non-null strings.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class ContentUrl(
    @SerializedName("privacy_policy")
    val privacyPolicy: String,
    @SerializedName("terms_and_conditions")
    val termsAndConditions: String
)
