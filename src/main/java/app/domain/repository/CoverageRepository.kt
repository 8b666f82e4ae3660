package app.domain.repository

import com.dalvitor.mediaportal.domain.models.CoverageFolder
import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Observable
import io.reactivex.Single

/**
 * getNewsFeeds returns an Observable, so it may emit several lists over time. The tree and the
 * count each arrive once via Single. Dates and feed ids for the count are passed as plain strings.
 */
interface CoverageRepository {

    /**
     * This fetches coverage tree.
     *
     * @return This will return coverage tree.
     */
    fun getCoverageFolder(): Single<CoverageFolder>

    /**
     * This fetches news feeds.
     *
     * @return This will return news feeds.
     */
    fun getNewsFeeds(): Observable<List<NewsFeed>>

    /**
     * This fetches and returns the Count of MediaItems for the given news feeds and date range
     *
     * @param dateStart : start date
     * @param dateEnd : end date
     * @param newsFeedIds : news feed ids
     * @return This will return mediaItems count
     */
    fun getNewsFeedCount(
        dateStart: String,
        dateEnd: String,
        newsFeedIds: String
    ): Single<Int?>
}
