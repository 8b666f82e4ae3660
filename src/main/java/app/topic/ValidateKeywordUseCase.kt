/*
 * Sends a keyword to the repository's search suggestion call and returns its Single<String>
 * subscribed on io; as a @Singleton, one instance is shared.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ValidateKeywordUseCase @Inject constructor(
    private val schedulers: Schedulers, private val topicsRepository: TopicRepository
) {

    fun validateKeyword(keyword: String): Single<String> {
        return topicsRepository.getSearchSuggestions(keyword)
            .subscribeOn(schedulers.io())
    }
}
