/*
 * Wraps the updated user detail, with its subscriptions, in data.
 */
package com.dalvitor.mediaportal.data.network.models

data class UserSettingUpdateResponse(
    val data: UserDetailResponse
)
