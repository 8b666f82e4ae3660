package com.dalvitor.mediaportal.data.network.models

/**
 * Holds only a success flag, the same shape as TopicRemovingViewerResponse.
 */
data class UpdateMobileMigrationStateResponse(
    val success: Boolean
)
