package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * totalCount is a Long; both fields are non-null and have no defaults.
 */
data class UnreadNewsFeedResponse (
    @c_2("total_count")
    val totalCount: Long,
    @c_2("saved_search_id")
    val savedSearchId: String
)
