/*
 * Creates a topic by mapping the domain CreateTopic to a request with CreateTopicRequestMapper and
 * returning the repository's Single response.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.mapper.CreateTopicRequestMapper
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.TopicCreateResponse
import com.dalvitor.mediaportal.domain.models.CreateTopic
import io.reactivex.Single
import javax.inject.Inject

class CreateTopicUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val createTopicMapper: CreateTopicRequestMapper,
    private val schedulers: Schedulers
) {

    fun createTopic(createTopic: CreateTopic): Single<TopicCreateResponse> {
        // The mapper runs right away on the calling thread; subscribeOn only moves the repository
        // subscription onto the io scheduler.
        return topicsRepository.createTopic(createTopicMapper.map(createTopic))
            .subscribeOn(schedulers.io())
    }

}
