/*
 * Fetches topic locations from the repository as a Single of lists keyed by string, subscribed on
 * the io scheduler so callers need not pick a thread.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.Location
import io.reactivex.Single
import javax.inject.Inject

class LocationsLoader @Inject constructor(private val topicsRepository: TopicRepository,
                                          private val schedulers: Schedulers
) {

    fun getLocations(): Single<Map<String, List<Location>>> {
        return topicsRepository.getTopicLocations()
                .subscribeOn(schedulers.io())
    }

}
