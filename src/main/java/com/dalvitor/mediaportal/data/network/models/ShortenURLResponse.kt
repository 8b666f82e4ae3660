package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * The "short_url" key maps to shortURL, which is never null.
 */
data class ShortenURLResponse (
    @c_2("short_url")
    val shortURL : String
)
