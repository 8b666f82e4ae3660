/*
 * Reads the saved feed filter selection from TopicPreferencesRepository and subscribes to it on
 * the io scheduler provided by Schedulers.
 */
package app.filter2

import app.schedulers.Schedulers
import app.domain.repository.TopicPreferencesRepository
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import io.reactivex.Single
import javax.inject.Inject

class FilterLoader @Inject constructor(
    private val userPreferenceRepository: TopicPreferencesRepository,
    private val schedulers: Schedulers
) {
    fun load(): Single<FilterItemSelected> =
        userPreferenceRepository.getFeedFilters()
            .subscribeOn(schedulers.io())
}
