package selection

/**
 * The selection of the topic picker rows (TopicFilterAdapter): a tap toggles the topic, and each row asks whether
 * its topic is selected.
 */
interface OnTopicSelectListener {
    fun onTopicSelected(id: Int)

    fun isTopicSelected(id: Int): Boolean
}
