/*
 * Pairs a numeric role identifier with its role name as a value.
 */
package com.dalvitor.mediaportal.domain.models

data class UserRole(
    val roleId: Int,
    val role: String
)
