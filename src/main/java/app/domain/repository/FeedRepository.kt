package app.domain.repository

import com.dalvitor.mediaportal.domain.models.FeedId
import io.reactivex.Completable
import io.reactivex.Single

/**
 * deleteAllFeeds only signals completion. getFeedIds takes a list and yields a list of Long ids
 * through one Single emission.
 */
interface FeedRepository {

    /**
     * This will delete all feeds from local database
     *
     * @return This will return a Completable
     */
    fun deleteAllFeeds(): Completable

    /**
     * This will insert the given feed ids
     *
     * @return This will return inserted ids as Single object
     */
    fun getFeedIds(feedIds: List<FeedId>): Single<List<Long>>
}
