/*
 * Injectable class that only receives a Schedulers instance and a FeedPoller through its
 * constructor.
 */
package app.startup2

import app.feed4.FeedPoller
import app.schedulers.Schedulers
import javax.inject.Inject

class FeedSubscriptionInitializer @Inject constructor(
    private val schedulers: Schedulers,
    private val updateFeedSubscriptionsUseCase: FeedPoller
)
