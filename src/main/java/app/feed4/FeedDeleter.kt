/*
 * Deletes one saved-search feed through the repository and moves the work onto the io scheduler.
 */
package app.feed4

import app.domain.repository.FeedSubscriptionRepository
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FeedDeleter @Inject constructor(
        private val schedulers: Schedulers,
        private val feedRepository: FeedSubscriptionRepository) {

    /**
     * Delete a single feed. This is done in the background.
     */
    fun deleteFeed(savedSearchId: String): Completable {
        // Nothing is deleted until a caller subscribes to the returned Completable.
        return feedRepository.deleteFeed(savedSearchId)
                .subscribeOn(schedulers.io())
    }

}
