package app.repository

import app.domain.repository.FeedSubscriptionRepository
import app.domain.repository.UserSessionStore
import app.mapper.FeedTileMapper
import app.mapper.SubscriptionMapper
import app.util.nowIso8601
import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.data.network.models.request.ChangeSentimentRequest
import com.dalvitor.mediaportal.data.network.models.request.SubscriptionRequest
import com.dalvitor.mediaportal.data.network.models.request.UnreadNewsFeedRequest
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.Subscription
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NetworkFeedRepository @Inject constructor(
        private val networkService: NetworkService,
        private val feedTileMapper: FeedTileMapper,
        private val subscriptionMapper: SubscriptionMapper,
        private val storageRepository: UserSessionStore
                                               ) : FeedSubscriptionRepository
{
    override fun updateFeedSubscription( deviceToken: String, feedId: String, isActive: Boolean ): Completable
    {
        val subscriptionRequests = listOf( SubscriptionRequest( deviceToken, type = "mobile",
                                                                active = isActive, businessFlowId = feedId ) )
        return networkService.updateFeedSubscription( subscriptionRequests )
    }

    override fun getFeedSubscription( deviceToken: String ): Single<Subscription>
    {
        return networkService.getFeedSubscriptions( deviceToken ).map( subscriptionMapper::map )
    }

    override fun getFeedTiles(): Observable<List<FeedTile>>
    {
        return networkService.getUserFeeds().map( feedTileMapper::map )
    }

    override fun getFeedTileCounts( feedTileList: List<FeedTile> ): Observable<Map<String, Long>>
    {
        val unreadNewsFeedRequests = feedTileList.map { feedTile ->
            val value = storageRepository.getCustomValue( feedTile.savedSearchID )
            val currentDate = nowIso8601()
            UnreadNewsFeedRequest( savedSearchId = feedTile.savedSearchID, toDate = currentDate, fromDate = value.ifEmpty { currentDate } )
        }

        return networkService.getUnreadNewsFeedNumber( unreadNewsFeedRequests )
                .map { unreadNewsFeeds -> unreadNewsFeeds.map { unreadNewsFeed -> unreadNewsFeed.savedSearchId to unreadNewsFeed.totalCount }.toMap() }
    }

    override fun sendSentiment( mediaItemId: String, sentiment: String ): Observable<Any>
    {
        return networkService.updateMediaItemSentiment( ChangeSentimentRequest( mediaItemId, sentiment ) )
    }

    override fun deleteFeed( savedSearchId: String ): Completable
    {
        return networkService.deleteFeed( savedSearchId )
    }
}
