/*
 * Carries one map from String keys to Long timestamps.
 */
package com.dalvitor.mediaportal.data.network.models.request

/**
 * Gson writes a String-keyed Map as one JSON object of Long values.
 */
data class UpdateUnreadCountTimestampRequest(
    val topicsLastVisitedDate: Map<String, Long>
)
