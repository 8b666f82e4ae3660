/*
 * Data class pairing a topic id with a topic group id for a move.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class MoveTopicToGroupRequest(  val topicId : Int,
                                     val topicGroupId : Int
) {
}
