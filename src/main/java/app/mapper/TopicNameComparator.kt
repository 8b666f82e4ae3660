/*
 * Orders topics by name using the string comparator passed in, such as case-insensitive order.
 */
package app.mapper

import com.dalvitor.mediaportal.domain.models.Topic

class TopicNameComparator(private val comparator: Comparator<String>) : Comparator<Topic> {
  override fun compare(o1: Topic, o2: Topic): Int {
    return comparator.compare(o1.topicName, o2.topicName)
  }

}
