package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.TopicGroup
import io.reactivex.Single
import javax.inject.Inject

class RenameGroupUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {
    /**
     * Stores the group under its new name, subscribing on the io scheduler.
     */
    fun rename(topicGroup: TopicGroup): Single<String> {
        return topicsRepository.updateTopicGroup(topicGroup)
            .subscribeOn(schedulers.io())
    }
}
