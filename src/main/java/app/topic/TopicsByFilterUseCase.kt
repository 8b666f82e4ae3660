/*
 * Counts topics for a filter as an Observable<Int>, passing the topics, selected filter item,
 * provider and all-topics flag to the repository and subscribing on io.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import io.reactivex.Observable
import javax.inject.Inject

class TopicsByFilterUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {
    /**
     * filterItemSelected and provider may be null and reach the repository as they are.
     */
    fun getTopicsCountByFilter(
        topics: List<Topic>,
        shouldReload: Boolean,
        filterItemSelected: FilterItemSelected?,
        provider: Provider?,
        isAllTopics: Boolean
    ): Observable<Int> {
        return topicsRepository
            .getTopicsCount(topics, filterItemSelected, provider, isAllTopics)
            .subscribeOn(schedulers.io())
    }

}
