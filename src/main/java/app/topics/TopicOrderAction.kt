/*
 * Three actions on the topic order: move topics, delete topics, delete a topic group.
 */
package app.topics

enum class TopicOrderAction {
    SORT_ORDER_MOVE_TOPICS,
    SORT_ORDER_DELETE_TOPICS,
    SORT_ORDER_DELETE_TOPIC_GROUP
}
