/*
 * Fetches the active topic alerts from the topic repository as a Single, subscribed on the
 * scheduler that schedulers.io() returns, and hands the list back unchanged.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.TopicAlert
import io.reactivex.Single
import javax.inject.Inject

class ActiveTopicAlertsLoader @Inject constructor(
        private val topicsRepository: TopicRepository,
        private val schedulers: Schedulers
) {
    fun loadActiveNotifications(): Single<List<TopicAlert>> =
         topicsRepository.getActiveNotifications()
                    .subscribeOn(schedulers.io())

}
