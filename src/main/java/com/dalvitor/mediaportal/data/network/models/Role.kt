package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * The c_2 keys are capitalised ("RoleID", "Role"), unlike the property names.
 */
data class Role (
    @c_2("RoleID")
    val roleId : Int,
    @c_2("Role")
    val role : String
)
