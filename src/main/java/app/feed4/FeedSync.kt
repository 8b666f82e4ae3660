/*
 * Declares an injectable singleton that receives schedulers, the feed subscription repository and
 * the session store through its constructor.
 */
package app.feed4

import app.domain.repository.FeedSubscriptionRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FeedSync @Inject constructor(
        private val schedulers: Schedulers,
        private val feedRepository: FeedSubscriptionRepository,
        private val storageRepository: UserSessionStore
)
