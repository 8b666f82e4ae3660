package com.dalvitor.mediaportal.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Both flags are false when not given.
 */
class Permission(
    @SerializedName("TopicsforMobileApp")
    val isMobileTopicEnabled: Boolean = false,
    @SerializedName("CopyrightExempt")
    val isCopyrightExempt: Boolean = false
)
