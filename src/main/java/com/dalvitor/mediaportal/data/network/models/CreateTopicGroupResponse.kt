/*
 * Pairs a success flag with the created group's TopicGroupResponse payload.
 */
package com.dalvitor.mediaportal.data.network.models

data class CreateTopicGroupResponse(val success: Boolean, val data : TopicGroupResponse)
