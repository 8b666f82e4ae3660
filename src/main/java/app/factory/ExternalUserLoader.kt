/*
 * Loads the internal users list from the topic repository and subscribes on the io() scheduler;
 * the repository's ArrayList is returned as is.
 */
package app.factory

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.InternalUser
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExternalUserLoader @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {

    fun loadExternalUsers(): Single<ArrayList<InternalUser>> {
        return topicsRepository.getInternalUsers()
            .subscribeOn(schedulers.io())
    }
}
