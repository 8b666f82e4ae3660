package app.listeners

/**
 * The selection of the topic filter rows (TopicFilterAdapter): a tap toggles the topic, and each row asks whether
 * its topic is selected.
 */
interface OnTopicSelectListener {
    fun onTopicSelected(id: Int)

    fun isTopicSelected(id: Int): Boolean
}
