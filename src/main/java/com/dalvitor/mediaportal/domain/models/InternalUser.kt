/*
 * Holds a user's name, email and numeric id, each of which may be null.
 */
package com.dalvitor.mediaportal.domain.models

data class InternalUser (
    var name: String?,
    var email: String?,
    var userId: Int?,
)
