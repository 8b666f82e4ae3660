/*
 * Saves the last-visited values, a map from String key to Long, through the preferences repository
 * and returns its Boolean result as a Single subscribed on io.
 */
package app.topic

import app.domain.repository.TopicPreferencesRepository
import app.schedulers.Schedulers
import io.reactivex.Single
import javax.inject.Inject

class TopicLastVisitedUseCase @Inject constructor(
    private val userPreferenceRepository: TopicPreferencesRepository,
    private val schedulers: Schedulers
) {
    fun markTopicsVisited(topicsLastVisitedDate: Map<String, Long>): Single<Boolean> {
        return userPreferenceRepository.saveTopicsLastVisited(topicsLastVisitedDate)
            .subscribeOn(schedulers.io())
    }
}
