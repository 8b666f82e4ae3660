/*
 * Carries a list of media items, each tied to a topic, and the reports they are saved into, in one
 * body.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class SaveReportItemsRequest(
    var mediaItems: List<MediaItem>,
    var reports: List<Report>
) {
    data class MediaItem(
        var mediaItemId: Int,
        var topicId: Int
    )

    data class Report(
        var reportId: Int,
        var reportInstanceId: String,
        var sectionId: String = "New Section",
        var clearAll: Boolean = false
    )
}
