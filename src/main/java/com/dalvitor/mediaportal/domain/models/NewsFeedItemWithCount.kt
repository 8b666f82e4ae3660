/*
 * Pairs a list of NewsFeed items with a nullable string total count.
 */
package com.dalvitor.mediaportal.domain.models

data class NewsFeedItemWithCount(
    val list: List<NewsFeed>,
    val totalCount: String?
)
