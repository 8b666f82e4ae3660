/*
 * Returns the repository's proxied form of a URL as a Single; it applies no subscribeOn, so the
 * caller decides which thread runs it.
 */
package app.newsfeed3

import app.domain.repository.NewsFeedRepository
import app.schedulers.Schedulers
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewsFeedDetailsLoader @Inject constructor(
    private val schedulers: Schedulers,
    private val newsFeedDetailsRepository: NewsFeedRepository
) {

    fun loadDetails(proxy: String, url: String): Single<String> =
        newsFeedDetailsRepository.getProxiedUrl(proxy, url)
}
