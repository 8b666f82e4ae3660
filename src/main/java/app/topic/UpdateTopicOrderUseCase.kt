/*
 * Saves a topic order through the repository synchronously on the caller's thread, returning
 * nothing.
 */
package app.topic

import app.domain.repository.TopicRepository
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import javax.inject.Inject

class UpdateTopicOrderUseCase @Inject constructor(
    private val topicsRepository: TopicRepository
)  {

    fun updateTopicOrder(topicOrder: List<TopicOrderData>){
        topicsRepository.saveTopicOrder(topicOrder)
    }

}
