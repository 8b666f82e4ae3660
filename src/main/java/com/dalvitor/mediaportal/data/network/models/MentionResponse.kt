/*
 * Holds a product name that Gson reads from the JSON key product_name.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class MentionResponse(

    @field:SerializedName("product_name")
    val productName: String?,
)
