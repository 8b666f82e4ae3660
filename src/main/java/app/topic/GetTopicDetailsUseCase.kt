/*
 * Fetches topic details from the repository as an Observable list, with the subscription made on
 * the io scheduler.
 */
package app.topic

import com.dalvitor.mediaportal.data.network.models.TopicDetail
import app.schedulers.Schedulers
import io.reactivex.Observable
import app.domain.repository.TopicRepository
import javax.inject.Inject

class GetTopicDetailsUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {
    /**
     * topicIds goes to the repository as one unparsed string.
     */
    fun getTopicDetails(topicIds: String): Observable<List<TopicDetail>> {
        return topicsRepository.getTopicDetails(topicIds)
            .subscribeOn(schedulers.io())
    }
}
