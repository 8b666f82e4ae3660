package com.dalvitor.mediaportal.domain.models

import c9.c_2

/**
 * Every field defaults to an empty string, so a no-argument instance can be built.
 */
data class MediaOutlet(
    var name: String = "",
    @c_2("sourceName")
    var sourceName: String = "",
    var id: String = ""
)
