/*
 * Supplies a topic group's entries for a group id and search text.
 */
package app.topics

import com.dalvitor.mediaportal.domain.models.TopicOrderData

interface TopicProvider {
    fun getSubTopics(topicGroupId : Int, searchText: String = ""): List<TopicOrderData>
}
