package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * The single property may hold null; its annotation sits on the backing field.
 */
data class MentionResponse(

    @field:c_2("product_name")
    val productName: String?,
)
