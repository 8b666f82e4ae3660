/*
 * Injectable class built with the session store, a SubscriptionFetcher, a FeedPoller and the user
 * repository. AppStartupUseCase receives an instance of it by injection.
 */
package app.startup2

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.feed4.FeedPoller
import app.feed4.SubscriptionFetcher
import javax.inject.Inject

class FeedSubscriptionSync @Inject constructor(
    private val storageRepository: UserSessionStore,
    private val getSubscriptionUseCase: SubscriptionFetcher,
    private val updateFeedSubscriptionsUseCase: FeedPoller,
    private val authenticationRepository: UserRepository
) {
}
