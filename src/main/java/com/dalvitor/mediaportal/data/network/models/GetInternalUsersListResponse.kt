/*
 * Models a nullable list of internal users, each with display name, email and numeric ID, plus a
 * success flag.
 */
package com.dalvitor.mediaportal.data.network.models

data class GetInternalUsersListResponse(
    var data: List<Data>?,
    var success: Boolean?
) {
    data class Data(
        var displayName: String?,
        var email: String?,
        var userId: Int?
    )
}
