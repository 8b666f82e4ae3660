/*
 * Loads feed tiles on the io scheduler and sorts them by sortOrder. It then fetches the count for
 * each tile on the single scheduler, writes each count into its tile and emits the same list.
 */
package app.feed4

import app.domain.repository.FeedSubscriptionRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.FeedTile
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FeedTileLoader @Inject constructor(
        private val schedulers: Schedulers,
        private val feedRepository: FeedSubscriptionRepository
) {

    /**
     * Loads feed (saved search) tiles, sorted by their sort order, along with the content
     * count of each tile.
     */
    fun execute(): Observable<List<FeedTile>> =
            feedRepository.getFeedTiles()
                    .subscribeOn(schedulers.io())
                    .map { it.sortedWith(compareBy { tile -> tile.sortOrder }) }
                    .flatMap { feeds ->
                        feedRepository.getFeedTileCounts(feeds).subscribeOn(schedulers.single())
                                .map { mapping ->
                                    feeds.map { tile ->
                                        tile.numberOfNewsFeed = mapping.getValue(tile.savedSearchID)
                                    }
                                    // The inner map runs only to set each tile's count, and the
                                    // sorted list is what gets emitted. getValue throws if a
                                    // tile's savedSearchID is missing from the count mapping,
                                    // which turns the stream into an error.
                                    feeds
                                }
                    }
}
