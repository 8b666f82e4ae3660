package app.feed4

import app.domain.repository.FeedSubscriptionRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.Subscription
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FeedSubscriptionUpdater @Inject constructor(
        private val schedulers: Schedulers,
        private val feedRepository: FeedSubscriptionRepository,
        private val storageRepository: UserSessionStore
) {

    /**
     * Update a user's feed subscription; once done, update the cached subscription to match
     * and emit it.
     *
     * @param feedId the (saved) search feed id.
     * @param isActive is the feed active or inactive.
     */
    fun updateFeedSubscription(feedId: String, isActive: Boolean): Observable<Subscription> {
        val prospectId = storageRepository.getProspectId()

        // Read at call time. This same object is later mutated, stored and emitted.
        val subscriptionCache: Subscription? = storageRepository.getSubscription()
        var cachedSubscription: Observable<Subscription> = Observable.empty()
        if (subscriptionCache != null) {
            cachedSubscription = Observable.just(subscriptionCache)
        }

        // If the update fails, the cache is left unchanged and nothing is emitted. With no cached
        // subscription, the stream completes without a value.
        return feedRepository.updateFeedSubscription(prospectId, feedId, isActive)
                .subscribeOn(schedulers.io())
                .doOnComplete {
                    // Update the matching feed tiles of the cached subscription and store it.
                    subscriptionCache?.feedSubscriptions?.forEach {
                        // Every entry whose id matches is updated, not just the first.
                        if (it.savedSearchID == feedId) {
                            it.isSubscriptionEnabled = isActive
                        }
                    }
                    if (subscriptionCache != null) {
                        // cachedSubscription wraps this same instance, so the emitted value
                        // already carries the change.
                        storageRepository.setSubscription(subscriptionCache)
                    }
                }
                .andThen(cachedSubscription)
    }
}
