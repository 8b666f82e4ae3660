/*
 * State of a topic update: idle, done, or an error with its exception.
 */
package app.topics

sealed class TopicUpdateState {
    object Idle : TopicUpdateState()
    object Done : TopicUpdateState()
    class Error(val exception: Exception) : TopicUpdateState()
}
