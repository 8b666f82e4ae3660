package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * The "resource_url" value maps to resourceUrl and may be null.
 */
data class SEAMediaUrlResponse (
    @c_2("resource_url")
    val resourceUrl : String?
)
