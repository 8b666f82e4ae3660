/*
 * Response holding an optional product name, read from the product_name key.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class VisualResponse(
    @SerializedName("product_name")
    val productName: String?
)
