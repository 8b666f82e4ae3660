/*
 * Describes one topic: its owner, type, admin flag and group. Each SerializedName repeats the
 * Kotlin name, so renaming a property keeps its JSON key unchanged.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class TopicItem(
    @SerializedName("topicId")
    val topicId: String,

    @SerializedName("topicName")
    val topicName: String,

    @SerializedName("ownerId")
    val ownerId: String,

    @SerializedName("owner")
    val owner: String,

    @SerializedName("topicTypeId")
    val topicTypeId: Int,

    @SerializedName("topicType")
    val topicType: String,

    @SerializedName("isAdministrator")
    val isAdministrator: Boolean,

    @SerializedName("topicGroupId")
    val topicGroupId: Int
)
