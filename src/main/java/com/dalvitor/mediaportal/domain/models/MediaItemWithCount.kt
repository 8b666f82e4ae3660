/*
 * Pairs a page of media items with a total count kept as a string, which may be null.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.data.network.models.MediaItem

data class MediaItemWithCount(
    val list: List<MediaItem>,
    val totalCount: String?,
)
