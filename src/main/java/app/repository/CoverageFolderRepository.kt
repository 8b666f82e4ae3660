/*
 * Fetches coverage folder data from the network service and maps the responses into domain models.
 * Both session-based calls cover the day before now, use a fixed media type list and read the feed
 * ids from the session store at call time, so a changed coverage option applies on the next
 * request. getCoverageFolder and getNewsFeedCount share the display endpoint, while getNewsFeeds
 * uses the list-details endpoint and unwraps its data before mapping.
 */
package app.repository

import app.domain.repository.CoverageRepository
import app.domain.repository.UserSessionStore
import app.mapper.CoverageFolderMapper
import app.mapper.NewsFeedMapper
import app.util.daysAgoIso
import app.util.nowIso8601
import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.data.network.models.NewsFeedResponse
import com.dalvitor.mediaportal.domain.models.CoverageFolder
import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class CoverageFolderRepository @Inject constructor(
    private val networkService: NetworkService,
    private val storageRepository: UserSessionStore,
    private val coverageFolderManager: CoverageFolderMapper,
    private val newsFeedMapper: NewsFeedMapper
) : CoverageRepository {

    override fun getCoverageFolder(): Single<CoverageFolder> {
        return networkService.getCoverageFolderDisplay(
            nowIso8601(),
            daysAgoIso(1),
            mediaTypes = "1,2,3,5,6,7,4,8,9,10,11,12,13,14,15",
            newsFeedIds = storageRepository.getCoverageOption()
        ).map(coverageFolderManager::map)
    }

    override fun getNewsFeeds(): Observable<List<NewsFeed>> {
        return networkService.getCoverageFolderListDetails(
            nowIso8601(),
            daysAgoIso(1),
            mediaTypes = "1,2,3,5,6,7,4,8,9,10,11,12,13,14,15",
            newsFeedIds = storageRepository.getCoverageOption()
        ).retry(3)
            .map(NewsFeedResponse::data)
            .map(newsFeedMapper::map)
    }

    /**
     * Unlike the other methods, the date range and feed ids come from the caller rather than the
     * session store, and only the response's totalRows is kept, which may be null.
     */
    override fun getNewsFeedCount(dateStart: String, dateEnd: String, newsFeedIds: String): Single<Int?> {
        return networkService.getCoverageFolderDisplay(
            dateEnd = dateEnd,
            dateStart = dateStart,
            mediaTypes = "1,2,3,5,6,7,4,8,9,10,11,12,13,14,15",
            newsFeedIds = newsFeedIds
        ).map { it.totalRows }
    }
}
