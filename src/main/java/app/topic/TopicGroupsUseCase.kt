/*
 * Returns the repository's topic groups as an Observable, which may emit more than one list, with
 * subscription on the io scheduler.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.TopicGroup
import io.reactivex.Observable
import javax.inject.Inject

class TopicGroupsUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {

    fun getTopicGroups(): Observable<List<TopicGroup>> {
        return topicsRepository.getTopicGroups()
            .subscribeOn(schedulers.io())
    }
}
