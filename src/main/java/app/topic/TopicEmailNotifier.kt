/*
 * Turns on email notification for a topic by passing the given notification detail to the
 * repository. The Boolean result comes straight from the repository, subscribed on
 * schedulers.io().
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import io.reactivex.Single
import javax.inject.Inject

class TopicEmailNotifier @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers : Schedulers
){
    fun enableEmailNotification(topicNotification: EmailNotificationGetDetailResponse.EmailNotification): Single<Boolean>{
        return topicsRepository.enableTopicEmailNotification(topicNotification).subscribeOn(schedulers.io())
    }
}
