package app.topic

import app.domain.repository.TopicRepository
import app.mapper.TopicUpdateRequestMapper
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import io.reactivex.Single
import javax.inject.Inject

class UpdateTopicUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val updateTopicMapper: TopicUpdateRequestMapper,
    private val schedulers: Schedulers
) {
    /**
     * The topic detail goes through TopicUpdateRequestMapper first; the Boolean comes straight
     * from the repository, unchanged.
     */
    fun updateTopic(topicDetail: TopicDetail): Single<Boolean> {
        return topicsRepository.updateTopic(updateTopicMapper.map(topicDetail))
            .subscribeOn(schedulers.io())
    }
}
