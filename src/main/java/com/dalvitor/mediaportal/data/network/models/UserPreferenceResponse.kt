/*
 * Pairs a success flag with the user preference held in data.
 */
package com.dalvitor.mediaportal.data.network.models

import com.dalvitor.mediaportal.data.network.models.request.UserPreference

data class UserPreferenceResponse(
    val success: Boolean,
    val data: UserPreference
)
