package app.topics

/**
 * Told which topic group was picked in a group list (the move-to-group screen's rows).
 */
interface TopicGroupSelectListener {
    fun onTopicGroupSelected(topicGroupId: Int)
}
