/*
 * Fetches the prospect's subscription and stores it, together with its masterSubscription search
 * flag, in the session store. The fetched value is merged with whatever subscription was cached
 * before the fetch.
 */
package app.feed4

import app.domain.repository.FeedSubscriptionRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.Subscription
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SubscriptionFetcher @Inject constructor(
    private val schedulers: Schedulers,
    private val feedRepository: FeedSubscriptionRepository,
    private val storageRepository: UserSessionStore
) {

    /**
     * Get the feed subscription details, merged with the cached subscription if there is one.
     */
    fun execute(): Observable<Subscription> {
        // The prospect id is read when execute is called, not when the stream is subscribed.
        val prospectId = storageRepository.getProspectId()

        // This is read before the fetch, so the merged stream carries the old cached value, not
        // the freshly stored one.
        val subscriptionCache: Subscription? = storageRepository.getSubscription()
        // With no cache the stream stays empty, so only the fetched result is emitted.
        var cachedSubscription: Observable<Subscription> = Observable.empty()
        if (subscriptionCache != null) {
            cachedSubscription = Observable.just(subscriptionCache)
        }

        // Both sources are subscribed at once, so a subscriber can receive up to two
        // subscriptions.
        return feedRepository.getFeedSubscription(prospectId)
                .subscribeOn(schedulers.io())
                .doOnSuccess {
                    storageRepository.setSubscription(it)
                    storageRepository.setSearchActive(it.masterSubscription)
                }
                .toObservable()
                .mergeWith(cachedSubscription)
    }

}
