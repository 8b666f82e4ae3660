/*
 * Wraps a single long URL, which Gson writes under the key long_url.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

data class ShortenURLRequest(@SerializedName("long_url") val longURL: String)
