/*
 * Pairs a success flag with the created topic's details under data.
 */
package com.dalvitor.mediaportal.data.network.models

data class TopicCreateResponse(
    val success: Boolean = false,
    val data: TopicCreateDataResponse,
)
