package app.listeners

/** Tells the push notification list whether a topic's push notification is on. */
interface OnTopicNotificationDisplayListener {
    fun isNotificationEnabled(topicId: Int): Boolean
}

/**
 * Receives a topic's push switch as the user sets it (topics.ui.TopicOrderAdapter), or a tap on a topic row of the
 * topic picker, which asks whether its topic is selected (app.topics.ui.TopicFilterAdapter). Each user overrides its own.
 */
interface OnTopicSelectListener {
    fun onTopicSelected(topicId: Int, isSelected: Boolean) {}

    fun onTopicSelected(id: Int) {}

    fun isTopicSelected(id: Int): Boolean = false
}
