package com.dalvitor.mediaportal.data.network.models

/**
 * isAdministrator is an Int defaulting to 0; isNew is the only mutable field.
 */
data class TopicSharedUser(
    val userId: Int,
    val isAdministrator: Int = 0,
    val displayName: String? = "",
    var isNew: Boolean = false
)
