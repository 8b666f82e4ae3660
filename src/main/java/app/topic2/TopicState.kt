/*
 * The states of loading one topic: idle, loading, failed with an exception, or loaded with the
 * topic.
 */
package app.topic2

import com.dalvitor.mediaportal.domain.models.Topic

sealed class TopicState {
    object Idle : TopicState()

    object Loading : TopicState()

    class Error(val exception: Exception) : TopicState()

    class Success(val topic: Topic) : TopicState()
}
