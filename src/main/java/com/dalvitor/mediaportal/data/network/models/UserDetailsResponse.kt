/*
 * Carries a user's roles and permissions. mobileTopicStatus has no serialized name, so its JSON
 * key is the same as its property name.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName
import com.dalvitor.mediaportal.domain.models.Permission

data class UserDetailsResponse(
    @SerializedName("roles")
    val roles: List<Role>,
    @SerializedName("permissions")
    val permission: Permission,
    val mobileTopicStatus:Int
)
