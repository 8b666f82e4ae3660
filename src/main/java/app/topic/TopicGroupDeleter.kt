/*
 * Deletes a topic group by id through the repository and returns a Completable subscribed on the
 * io scheduler; one injected instance is shared as a singleton.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TopicGroupDeleter @Inject constructor(private val topicsRepository: TopicRepository,
                                            private val schedulers: Schedulers) {

    fun deleteTopicGroup(topicGroupId: Int) : Completable {
        return topicsRepository.deleteTopicGroup(topicGroupId)
                .subscribeOn(schedulers.io())
    }

}
