/*
 * Reports deletion with a success flag, with data read as plain text.
 */
package com.dalvitor.mediaportal.data.network.models

data class TopicDeletionResponse(
    val success: Boolean,
    val data: String,
)
