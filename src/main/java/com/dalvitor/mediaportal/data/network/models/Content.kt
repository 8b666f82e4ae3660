/*
 * Content item with id and email strings plus a users list parsed as UserResponse objects.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("id")
    val id: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("users")
    val users: List<UserResponse>
)
