/*
 * Wraps the VersioningInfo found under the JSON key android.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class AndroidVersioningInfo(
    @SerializedName("android")
    val androidVersioningInfo: VersioningInfo
)
