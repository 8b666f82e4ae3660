/*
 * Maps the JSON keys RoleID and Role onto a role ID and name.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class Role (
    @SerializedName("RoleID")
    val roleId : Int,
    @SerializedName("Role")
    val role : String
)
