/*
 * Wraps the repository's news-feed list stream so that its subscription starts on the injected IO
 * scheduler; each list the repository emits reaches the caller unchanged.
 */
package app.coverage

import app.domain.repository.CoverageRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Observable
import javax.inject.Inject

class GetNewsFeedsUseCase @Inject constructor(
    private val coverageFolderRepository: CoverageRepository,
    private val schedulers: Schedulers
) {
    /**
     * Get the list of news feeds
     * */
    fun getNewsFeeds(): Observable<List<NewsFeed>> {
        // Because this uses subscribeOn and not observeOn, callers that update views must switch
        // threads themselves.
        return coverageFolderRepository.getNewsFeeds()
            .subscribeOn(schedulers.io())
    }
}
