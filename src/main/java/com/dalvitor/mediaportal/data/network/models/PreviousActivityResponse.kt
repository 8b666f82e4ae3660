package com.dalvitor.mediaportal.data.network.models

/*
This class is used for current and previous activity info.
 */
data class PreviousActivityResponse(
    var current_activity: String? = null,
    var previous_activity: String? = null
)
