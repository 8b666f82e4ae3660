/*
 * Reply to a compliance request, carrying the text of its msg field.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

data class ComplianceResponse(
    @SerializedName("msg") val message: String
)
