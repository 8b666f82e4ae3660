package app.listeners

/** Tells the push notification list whether a topic's push notification is on. */
interface OnTopicNotificationDisplayListener {
    fun isNotificationEnabled(topicId: Int): Boolean
}

/** Receives a topic's push switch as the user sets it. */
interface OnTopicSelectListener {
    fun onTopicSelected(topicId: Int, isSelected: Boolean)
}
