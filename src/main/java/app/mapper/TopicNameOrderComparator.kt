/*
 * Orders topics by name with the given string comparator, giving the same result as
 * TopicNameComparator for the same comparator.
 */
package app.mapper

import com.dalvitor.mediaportal.domain.models.Topic

class TopicNameOrderComparator(private val comparator: Comparator<String>) : Comparator<Topic> {
    override fun compare(o1: Topic, o2: Topic): Int {
        return comparator.compare(o1.topicName, o2.topicName)
    }
}
