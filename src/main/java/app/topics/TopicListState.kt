/*
 * States of a topic list load: initial, loading, or loaded with its topics.
 */
package app.topics

import com.dalvitor.mediaportal.domain.models.Topic

sealed class TopicListState {
    object Loading : TopicListState()
    object Initial : TopicListState()
    class Loaded(val topics: List<Topic>) : TopicListState()
}
