/*
 * Without a SerializedName, the JSON key must be exactly topicDetails.
 */
package com.dalvitor.mediaportal.data.network.models

data class TopicCreateDataResponse(
  val topicDetails: TopicDetail,
)
