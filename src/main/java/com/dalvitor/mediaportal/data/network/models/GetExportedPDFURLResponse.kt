/*
 * Gson model for an exported PDF reply, holding a status string and a file name.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class GetExportedPDFURLResponse(

    @SerializedName("status")
    val status: String,

    @SerializedName("file_name")
    val fileName: String
)
