package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

/**
 * Holds one URL, under the key "long_url".
 */
data class ShortenURLRequest(@c_2("long_url") val longURL: String)
