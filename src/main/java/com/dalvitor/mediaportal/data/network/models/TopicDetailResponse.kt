package com.dalvitor.mediaportal.data.network.models

import c9.a_2

/**
 * data is non-null with no default, so every construction must supply a TopicDetailsData.
 */
data class TopicDetailResponse(
    @a_2 val data: TopicDetailsData
)
