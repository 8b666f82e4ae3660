/*
 * Holds a PDF-export reply; Gson maps the JSON key request_id onto requestId.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class ExportPDFResponse(
    @SerializedName("status") val status: String,
    @SerializedName("request_id") val requestId: Long
)
