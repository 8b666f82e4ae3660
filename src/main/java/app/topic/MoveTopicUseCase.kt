/*
 * Moves a topic into a topic group through the topic repository; subscribeOn(schedulers.io())
 * makes the returned Single do that work on the io scheduler once subscribed.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.MoveTopicToGroupResponse
import io.reactivex.Single
import javax.inject.Inject

class MoveTopicUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers,
) {
    fun moveToGroup(topicId: Int, topicGroupId: Int): Single<MoveTopicToGroupResponse> {
        return topicsRepository.moveTopicToGroup(topicId, topicGroupId)
            .subscribeOn(schedulers.io())
    }
}
