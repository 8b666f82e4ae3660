/*
 * Holds a total count as a nullable string, defaulting to "0".
 */
package com.dalvitor.mediaportal.domain.models

data class NewsFeedItemCount(
    val totalCount: String? = "0"
)
