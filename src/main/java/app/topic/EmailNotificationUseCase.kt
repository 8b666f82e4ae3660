/*
 * Fetches the email notification detail for one topic as a Single, passing topicId to the
 * repository unchanged and subscribing on the io scheduler.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import io.reactivex.Single
import javax.inject.Inject

class EmailNotificationUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {

    /**
     * Nothing here checks the topicId, so an empty or unknown id reaches the repository as given.
     */
    fun getEmailNotificationDetail(topicId: String): Single<EmailNotificationGetDetailResponse> {
        return topicsRepository.getEmailNotificationDetail(topicId)
            .subscribeOn(schedulers.io())
    }
}
