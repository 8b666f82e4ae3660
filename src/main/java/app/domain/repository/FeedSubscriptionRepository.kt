package app.domain.repository

import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.Subscription
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * getFeedTiles and getFeedTileCounts return Observables, so they may emit repeatedly, with counts
 * keyed by String. sendSentiment yields Observable<Any>, so callers get no typed result.
 * Subscription lookups and updates are keyed by device token.
 */
interface FeedSubscriptionRepository {

    /**
     * This will fetch feed tiles
     *
     * @return This will return list of feed tiles
     */
    fun getFeedTiles(): Observable<List<FeedTile>>

    /**
     * This will update feed subscription
     *
     * @return This will return a Completable
     */
    fun updateFeedSubscription(
        deviceToken: String,
        feedId: String,
        isActive: Boolean
    ): Completable

    /**
     * This will get feed subscription
     *
     * @return This will return Subscription object
     */
    fun getFeedSubscription(deviceToken: String): Single<Subscription>

    /**
     * This will get feed tile counts
     *
     * @return This will return map of counts
     */
    fun getFeedTileCounts(feedTileList: List<FeedTile>): Observable<Map<String, Long>>

    /**
     * This will send sentiment to backend
     *
     * @return This will return the response object
     */
    fun sendSentiment(mediaItemId: String, sentiment: String): Observable<Any>

    /**
     * This will delete the news feed
     *
     * @return This will return a Completable
     */
    fun deleteFeed(savedSearchId: String): Completable

}
