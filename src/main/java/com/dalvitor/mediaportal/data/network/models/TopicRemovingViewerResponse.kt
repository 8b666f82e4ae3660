package com.dalvitor.mediaportal.data.network.models

/**
 * Holds only a success flag; no error detail is modelled here.
 */
data class TopicRemovingViewerResponse(
    val success: Boolean
)
