/*
 * Nests payload, data and sections, so a reply's media items sit at
 * payload.data.sections[i].mediaItems, reusing TopicFeedsResponse.MediaItem.
 */
package com.dalvitor.mediaportal.data.network.models

data class GetReportItemsResponse(
    val payload: Payload
) {
    data class Payload(
        val data: PayloadData
    )

    data class PayloadData(
        val sections: List<Section>
    )

    data class Section(
        val mediaItems: List<TopicFeedsResponse.MediaItem>
    )
}
