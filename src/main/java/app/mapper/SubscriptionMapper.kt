/*
 * Maps a subscription response to a Subscription that holds the master subscription's active flag
 * and one FeedTile per feed subscription, in the response's order.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.FeedSubscriptionResponse
import com.dalvitor.mediaportal.data.network.models.SubscriptionResponse
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.Subscription
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SubscriptionMapper @Inject constructor() : Mapper<SubscriptionResponse, Subscription>() {
  override fun map(from: SubscriptionResponse): Subscription {
    return Subscription(
        masterSubscription = from.masterSubscriptionResponse.active, from.feedSubscriptionResponses.map { it1 ->
          toFeedTile(it1)
        }
    )
  }

    /**
     * The business flow id becomes savedSearchID and the active flag becomes
     * isSubscriptionEnabled; every other FeedTile field keeps its default.
     */
    private fun toFeedTile(feedSubscriptionResponse: FeedSubscriptionResponse): FeedTile {
        return FeedTile(
            savedSearchID = feedSubscriptionResponse.businessFlowId,
            title = feedSubscriptionResponse.title,
            isSubscriptionEnabled = feedSubscriptionResponse.active,
        )
    }

}
