/*
 * Fetches counts keyed by string for the given topic ids and optional group ids from the
 * repository, running the request on the io scheduler once subscribed.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import io.reactivex.Single
import javax.inject.Inject

class TopicCountUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {
    fun getTopicCounts(topicIds: List<Int>, topicGroupIds: List<Int>? = null ): Single<Map<String, Int>> {
        return topicsRepository.getTopicCounts(topicIds, topicGroupIds)
            .subscribeOn(schedulers.io())
    }
}
