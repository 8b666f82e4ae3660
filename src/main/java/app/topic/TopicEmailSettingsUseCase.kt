/*
 * Fetches the topic email notification settings as a Single list from the repository, subscribed
 * on the io scheduler, with no mapping or filtering applied.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.TopicEmailNotificationSettings
import io.reactivex.Single
import javax.inject.Inject

class TopicEmailSettingsUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {

    fun getEmailSettings(): Single<List<TopicEmailNotificationSettings>> {
        return topicsRepository.getTopicEmailNotificationSettings()
            .subscribeOn(schedulers.io())
    }
}
