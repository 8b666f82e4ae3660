package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * The property is named topicsDetails, but its annotation carries the string "totalTopics"; search
 * for both.
 */
data class TopicDetailsData(
    @c_2("totalTopics")
    val topicsDetails: List<TopicDetail>
)
