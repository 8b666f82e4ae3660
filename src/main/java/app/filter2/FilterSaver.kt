/*
 * Writes a UserPreference as the feed filters through TopicPreferencesRepository and returns a
 * Completable that subscribes on the io scheduler from Schedulers.
 */
package app.filter2

import app.schedulers.Schedulers
import app.domain.repository.TopicPreferencesRepository
import com.dalvitor.mediaportal.data.network.models.request.UserPreference
import javax.inject.Inject

class FilterSaver @Inject constructor(
    private val userPreferenceRepository: TopicPreferencesRepository,
    private val schedulers: Schedulers
) {
    fun save(userPreference: UserPreference): io.reactivex.Completable =
        userPreferenceRepository.saveFeedFilters(userPreference)
            .subscribeOn(schedulers.io())
}
