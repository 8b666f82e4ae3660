/*
 * Contract that turns search text into a list of topic entries.
 */
package app.topics.ui

import com.dalvitor.mediaportal.domain.models.TopicOrderData

interface TopicSearchSource {
    fun searchTopics(searchText: String) : List<TopicOrderData>
}
