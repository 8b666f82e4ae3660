/*
 * Fetches a topic news feed from the repository. It passes the stored provider, if there is one,
 * as a URL-encoded JSON list, and subscribes on the io scheduler.
 */
package app.newsfeed3

import app.schedulers.Schedulers
import app.domain.repository.NewsFeedRepository
import app.domain.repository.UserSessionStore
import com.google.gson.Gson
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Single

import java.net.URLEncoder

import javax.inject.Inject

class NewsFeedFetcher @Inject constructor(
    private val schedulers: Schedulers,
    private val newsFeedRepository: NewsFeedRepository,
    private val storageRepository: UserSessionStore
) {
    fun fetchNewsFeed(topicIds: String?, mediaItemId: Int): Single<NewsFeed> {
        val providerList = mutableListOf<Provider>()
        // With no stored provider the list stays empty, so Gson writes an empty JSON array and
        // that is what gets encoded.
        storageRepository.getProvider()?.let { providerList.add(it) }
        val providerJson = Gson().toJson(providerList)
        val encodedProvider = URLEncoder.encode(providerJson, "utf-8")

        // The repository call runs on the caller's thread; only the subscription to the returned
        // Single moves to the io scheduler.
        return newsFeedRepository.getTopicNewsFeed(topicIds, mediaItemId,encodedProvider)
            .subscribeOn(schedulers.io())
    }

}
