/*
 * Result of loading a topic group: the group, an empty case, or the exception.
 */
package app.topics

import com.dalvitor.mediaportal.domain.models.TopicGroup

sealed class TopicGroupState {

    class Success(
            val topicGroup: TopicGroup
    ) : TopicGroupState()

    object Empty : TopicGroupState()
    class Failure(val exception: Exception) : TopicGroupState()
}
