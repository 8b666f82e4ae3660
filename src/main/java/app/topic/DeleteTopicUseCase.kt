/*
 * Deletes a topic by id through the repository, subscribing to the repository's Single on the io
 * scheduler rather than the caller's thread.
 */
package app.topic

import app.schedulers.Schedulers
import io.reactivex.Single
import app.domain.repository.TopicRepository
import javax.inject.Inject

class DeleteTopicUseCase @Inject constructor(private val topicsRepository: TopicRepository, private val schedulers: Schedulers) {
    fun deleteTopic(topicId: String): Single<Boolean> {
        return topicsRepository.deleteTopic(topicId)
            .subscribeOn(schedulers.io())
    }
}
