/*
 * Requests an image URL for a news item from the repository, with the Single subscribed on the io
 * scheduler so callers can subscribe from any thread.
 */
package app.newsfeed3

import app.domain.repository.NewsFeedRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.NewsFeedImageUrlResponse
import io.reactivex.Single
import javax.inject.Inject

class NewsFeedImageUrlFetcher
@Inject
constructor(
    private val schedulers: Schedulers,
    private val newsFeedRepository: NewsFeedRepository
) {

    data class Params(
        val hyperLink: String,
        val summaryID: String,
        val thumbnail: Int = 1
    )

    // The repository takes thumbnail between hyperLink and summaryID, unlike the order in Params.
    fun fetchImageUrl(params: Params): Single<NewsFeedImageUrlResponse> {
        return newsFeedRepository
            .getNewsFeedImageUrl(
                params.hyperLink,
                params.thumbnail,
                params.summaryID
            )
            .subscribeOn(schedulers.io())
    }
}
