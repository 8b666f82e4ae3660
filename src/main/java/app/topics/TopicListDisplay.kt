/*
 * Calls TopicOrderAdapter makes for group selection counts, marking a topic, and new-feed badge
 * counts.
 */
package app.topics

interface TopicListDisplay {
    fun countSelectedInGroup(topicGroupId: Int): Int
    fun markTopicSelected(topicId: Int)
    fun getNewFeedCountForGroup(topicGroupId:Int) : Int
    fun getNewFeedCountForTopic(topicId: Int): Int
}
