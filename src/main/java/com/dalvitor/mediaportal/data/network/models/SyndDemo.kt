/*
 * Gson fills these figures from same-named JSON keys; asr alone is parsed as a Double, the rest as
 * Long.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class SyndDemo(
  @SerializedName("circulation") val circulation: Long,
  @SerializedName("female") val female: Long,
  @SerializedName("male") val male: Long,
  @SerializedName("asr") val asr: Double,
  @SerializedName("uvd") val uvd: Long,
)
