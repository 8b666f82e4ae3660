/*
 * Disables notifications for a saved search and token through the topic repository, subscribing on
 * the io scheduler so the repository call runs off the caller's thread.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.TopicNotificationResponse
import io.reactivex.Single
import javax.inject.Inject

class DisableTopicNotificationUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers,
) {
    fun disableNotification(
        savedSearchId: String,
        tokenId: String
    ): Single<TopicNotificationResponse> {
        return topicsRepository.disableTopicNotification(savedSearchId, tokenId)
            .subscribeOn(schedulers.io())
    }
}
