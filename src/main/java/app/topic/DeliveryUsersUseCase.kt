/*
 * Fetches the delivery users as a Single from the repository, subscribed on the io scheduler;
 * callers need their own observeOn to receive results on another thread.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import io.reactivex.Single
import javax.inject.Inject

class DeliveryUsersUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {

    fun getDeliveryUsers(): Single<List<DeliveryUser>> {
        return topicsRepository.getDeliveryUsers()
            .subscribeOn(schedulers.io())
    }
}
