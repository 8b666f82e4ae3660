package com.dalvitor.mediaportal.domain.models

import c9.c_2

/**
 * Both flags are false when not given.
 */
class Permission(
    @c_2("TopicsforMobileApp")
    val isMobileTopicEnabled: Boolean = false,
    @c_2("CopyrightExempt")
    val isCopyrightExempt: Boolean = false
)
