/*
 * Resolves a list of topic ids into their Topic models.
 */
package app.topics

import com.dalvitor.mediaportal.domain.models.Topic

interface TopicLookup {
    fun getTopicsByIds(topicIds: List<Int>): List<Topic>
}
