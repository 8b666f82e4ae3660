/*
 * States of the topic order; Content2 holds the loaded order and answers group counts and filtered
 * lookups over it.
 */
package app.topics

import com.dalvitor.mediaportal.domain.models.TopicOrderData

sealed class TopicOrderState {
    class Content2(val topicOrder: List<TopicOrderData>) : TopicOrderState() {
        fun countInGroup(topicGroupId: Int): Int {
            // Entries with a null groupId never count, e.g. groupIds 1, 1, null and 2 give 2 for
            // group 1.
            return topicOrder.count { it.groupId != null && it.groupId == topicGroupId }
        }

        fun filterTopics(
            topicGroupId: Int,
            searchText: String,
            excludedTopics: List<Int> = emptyList()
        ): List<TopicOrderData> {
            // An empty searchText matches every label, since any string contains the empty string.
            return topicOrder.filter {
                (it.groupId != null
                        && it.groupId == topicGroupId
                        && it.label.contains(searchText, ignoreCase = true))
                        && it.id !in excludedTopics
            }
        }
    }

    object Fetching : TopicOrderState()

    object Empty : TopicOrderState()

    class Error(val exception: Exception) : TopicOrderState()
}
