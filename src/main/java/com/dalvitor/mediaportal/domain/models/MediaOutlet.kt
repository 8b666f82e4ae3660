package com.dalvitor.mediaportal.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so a no-argument instance can be built.
 */
data class MediaOutlet(
    var name: String = "",
    @SerializedName("sourceName")
    var sourceName: String = "",
    var id: String = ""
)
