/*
 * Sends a sentiment string for a media item through the feed repository and runs the request on
 * the io scheduler.
 */
package app.feed4

import app.domain.repository.FeedSubscriptionRepository
import app.schedulers.Schedulers
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SentimentSubmitter @Inject constructor(
    private val schedulers: Schedulers,
    private val feedRepository: FeedSubscriptionRepository
) {

    /**
     * Send a sentiment for a media item.
     */
    fun submitSentiment(mediaItemId: String, sentiment: String): Observable<Any> {
        // The item type is Any, so callers can rely only on completion or error.
        return feedRepository.sendSentiment(mediaItemId, sentiment)
            .subscribeOn(schedulers.io())
    }
}
