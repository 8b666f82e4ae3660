/*
 * Request body for adding media items to target topics, with topic ids passed as single strings;
 * the grouping defaults to none, every flag defaults to false and moduleName defaults to
 * detailView.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class AddMediaItemToTopicRequest(
    val fromDate: String = "",
    val toDate: String = "",
    val mediaItems: List<MediaItemData>,
    val topicIds: String,
    val targetTopicIds: String,
    val groupBy: String = "none",
    val isDetailView: Boolean = false,
    val excludeSyndication: Boolean = false,
    val offBriefSearch: Boolean = false,
    val showSyndicates: Boolean = false,
    val moduleName: String = "detailView",
) {
    /**
     * One entry per media item, carrying both its item id and its prospect id.
     */
    class MediaItemData(
        val isExcluded: Boolean = false,
        val mediaItemId: Long,
        val prospectId: Long
    )
}
