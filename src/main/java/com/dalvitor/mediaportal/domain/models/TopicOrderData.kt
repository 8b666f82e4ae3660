/*
 * Holds one row of an orderable topic list, either a single topic or a topic group, told apart by
 * its type string.
 */
package com.dalvitor.mediaportal.domain.models

data class TopicOrderData(
    val id: Int,
    var label: String,
    val type: String,
    val groupId: Int? = null,
    var selected: Boolean = false
) {
    companion object {
        const val TOPIC = "TOPIC"
        const val TOPIC_GROUP = "TOPIC_GROUP"
    }

    fun isTopicGroup(): Boolean {
        return type == TOPIC_GROUP
    }
}
