/*
 * Holds an email-export reply, with Gson mapping the JSON keys result and body.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class ExportEmailResponse(
    @SerializedName("result") val result: String,
    @SerializedName("body") val body: String
)
