package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.request.AddMediaItemToTopicRequest
import io.reactivex.Single
import javax.inject.Inject

class AddMediaItemToTopicUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {
    /**
     * Adds the request's media items to its target topics, subscribing on the io scheduler.
     */
    fun addMediaItemToTopic(request: AddMediaItemToTopicRequest): Single<Boolean> {
        return topicsRepository.addMediaItemToTopic(request)
            .subscribeOn(schedulers.io())
    }
}
