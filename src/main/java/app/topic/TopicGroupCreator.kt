/*
 * Creates a topic group from a name by sending a CreateTopicGroupRequest through the repository,
 * and returns the created TopicGroup as a Single subscribed on the io scheduler.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.request.CreateTopicGroupRequest
import com.dalvitor.mediaportal.domain.models.TopicGroup
import io.reactivex.Single
import javax.inject.Inject

class TopicGroupCreator @Inject constructor(private val topicsRepository: TopicRepository,
                                            private val schedulers: Schedulers
) {

    fun createTopicGroup(groupName: String): Single<TopicGroup> {

        return topicsRepository.createTopicGroup(CreateTopicGroupRequest(groupName))
                .subscribeOn(schedulers.io())
    }

}
