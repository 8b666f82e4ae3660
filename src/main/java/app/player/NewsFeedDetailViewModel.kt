/*
 * Drives the detail page of one media item, with the screen setting the item, tile, search text
 * and topic before it asks for anything. loadMediaItem asks the server for the item and hands the
 * result to reloadMedia, which picks where the page gets its picture, stream or embed. The screen
 * watches the LiveData fields, each written on the main thread from an Rx result. The sentiment,
 * topic and subscription actions read the same stored item. The subscription checks wrap Rx calls
 * in suspend functions. Every subscription goes into the inherited disposables, so
 * onScreenDestroyed stops the work still in flight.
 */
package app.player

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.feed4.SentimentSubmitter
import app.newsfeed3.NewsFeedDetailsLoader
import app.newsfeed3.NewsFeedFetcher
import app.newsfeed3.NewsFeedImageUrlFetcher
import app.newsfeed3.SeaMediaLoader
import app.report3.ReportSharingViewModel
import app.topic.AddMediaItemToTopicUseCase
import app.util.Event
import app.util.Result
import app.util.isBlog
import app.util.isBroadcast
import app.util.isOnlineNews
import app.util.isSocialNetworkEmbed
import app.util.trackMediaItem
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.request.AddMediaItemToTopicRequest
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.SourceSystem
import com.dalvitor.mediaportal.domain.models.Topic
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import subscription.ProviderSubscriptionSaver
import subscription.SubscriptionStatusFetcher
import javax.inject.Inject

/**
 * One page of the item details: the item as the server gives it for the topic or feed it was opened
 * from, its picture, stream or embed, and the actions on it (sentiment, topics, share, the
 * content-rights subscription).
 */
class NewsFeedDetailViewModel @Inject constructor(
    private val storageRepository: UserSessionStore,
    reportRepository: ReportLocalRepository,
    private val analytics: AnalyticsTracker,
    private val context: Context,
    private val newsFeedFetcher: NewsFeedFetcher,
    private val imageUrlFetcher: NewsFeedImageUrlFetcher,
    private val seaMediaLoader: SeaMediaLoader,
    private val embedLoader: NewsFeedDetailsLoader,
    private val sentimentSubmitter: SentimentSubmitter,
    private val addMediaItemToTopicUseCase: AddMediaItemToTopicUseCase,
    private val subscriptionStatusFetcher: SubscriptionStatusFetcher,
    private val providerSubscriptionSaver: ProviderSubscriptionSaver,
) : ReportSharingViewModel(storageRepository, reportRepository, analytics, context) {

    /** The text, subject and title of the share sheet. */
    class ShareContent(val title: String, val subject: String, val text: String)

    /**
     * Page state set by the screen; while feed is null, loadMediaItem, checkMediaAvailability,
     * updateSentiment and updateTopics return without doing anything.
     */
    private var feed: NewsFeed? = null
    private var tile: FeedTile? = null
    private var query: String? = null
    private var topic: String? = null
    private var sharingEnabled = false

    val newsFeed: NewsFeed? get() = feed
    val feedTile: FeedTile? get() = tile
    val searchText: String? get() = query
    val topicId: String? get() = topic
    var title: String = ""
        private set

    val shareMessage = MutableLiveData<ShareContent?>()
    val viewState = MutableLiveData<NewsFeedState>(NewsFeedState.Idle)
    val connectionState = MutableLiveData<SimpleState>()
    val topicUpdateState = MutableLiveData<ShareAction>()
    val feedEvents = MutableLiveData<Event<FeedEvent?>>()
    val mediaAvailability = MutableLiveData<Boolean>()
    val newsFeedImageUrl = MutableLiveData<String?>()
    val licenseImageUrl = MutableLiveData<Event<String?>>()
    val licenseNotice = MutableLiveData<Unit>()
    val socialEmbedHtml = MutableLiveData<String>()
    val hlsUrl = MutableLiveData<String?>()
    val broadcastUrl = MutableLiveData<String?>()

    /**
     * Starts true when a provider is already stored, so a user who has subscribed before is not
     * asked again; verifyEmail turns it true later.
     */
    private val subscribed = MutableStateFlow(storageRepository.getProvider() != null)
    val subscriptionStatus: StateFlow<Boolean> = subscribed

    fun setNewsFeed(newsFeed: NewsFeed?) { feed = newsFeed }
    fun setFeedTile(feedTile: FeedTile?) { tile = feedTile }
    fun setSearchText(searchText: String?) { query = searchText }
    fun setTopicId(topicId: String?) { topic = topicId }
    fun updateTitle(title: String) { this.title = title }
    fun isSharingEnabled() = sharingEnabled
    fun setSharingEnabled(enabled: Boolean) { sharingEnabled = enabled }

    /**
     * The item as the server describes it for its topic; until it arrives, and after a failure,
     * the item that opened the page stands.
     */
    fun loadMediaItem() {
        val item = feed ?: return
        // The screen's topic wins unless it is empty or the literal text "null"; then the item's
        // own topic id is used, so a topic of "" with item.topicId 12 sends "12", and null when
        // the item has none either.
        val topicIds = topic?.takeIf { it.isNotEmpty() && it != "null" } ?: item.topicId?.toString()
        disposables.add(newsFeedFetcher.fetchNewsFeed(topicIds, item.mediaItemId.toInt())
            .observeOn(schedulers.mainThread())
            .subscribe({ loaded ->
                viewState.value = NewsFeedState.Success(loaded)
                // Media is reloaded from the server's copy of the item, not the one that opened
                // the page, and only after viewState already shows it.
                reloadMedia(loaded)
            }, {
                // A Throwable that is not an Exception is wrapped so the state always carries an
                // Exception, together with the opening item to keep showing.
                viewState.value = NewsFeedState.FailureWithOldData(it as? Exception ?: Exception(it), item)
            }))
    }

    /**
     * The media of [item]: the licence logo, the picture of an online or blog item, the stream of a
     * broadcast (HLS from the SEA system, progressive from its play-now link) and a social embed.
     */
    fun reloadMedia(item: NewsFeed) {
        // Media counts as available only when the item has a non-blank hyperlink; a failed social
        // embed later sets this back to false.
        mediaAvailability.value = item.hyperlink.isNotBlank()
        // A null or blank licence URL posts licenseNotice instead of a logo event.
        item.contentLicenseImgUrl?.takeIf { it.isNotBlank() }?.let { licenseImageUrl.value = Event(it) }
            ?: run { licenseNotice.value = Unit }
        when {
            // Only the first matching branch runs, so an item that is both online news and a
            // broadcast gets a picture and no stream.
            item.isOnlineNews() || item.isBlog() -> disposables.add(
                imageUrlFetcher.fetchImageUrl(NewsFeedImageUrlFetcher.Params(item.hyperlink, item.summaryId))
                    .observeOn(schedulers.mainThread())
                    .subscribe({ newsFeedImageUrl.value = it.image }, { newsFeedImageUrl.value = null }))
            // If the SEA stream cannot be loaded, the page falls back to the progressive play-now
            // link, so exactly one of hlsUrl or broadcastUrl is set.
            item.isBroadcast() && item.sourceSystem == SourceSystem.SEA -> disposables.add(
                seaMediaLoader.loadSeaMedia(item.prospectId.toLong())
                    .observeOn(schedulers.mainThread())
                    .subscribe({ hlsUrl.value = it }, { broadcastUrl.value = item.playNowUrl }))
            item.isBroadcast() -> broadcastUrl.value = item.playNowUrl
            // Only this load sets subscribeOn io here; its failure hides the media rather than
            // posting an empty embed.
            item.isSocialNetworkEmbed() -> disposables.add(
                embedLoader.loadDetails(EMBED_PROXY, item.hyperlink)
                    .subscribeOn(schedulers.io())
                    .observeOn(schedulers.mainThread())
                    .subscribe({ socialEmbedHtml.value = it }, { mediaAvailability.value = false }))
        }
    }

    /** Sharing a copyright-restricted item asks the user first (Dismiss); any other goes ahead (Back). */
    fun checkMediaAvailability() {
        val item = feed ?: return
        // A null restriction flag counts as not restricted.
        feedEvents.value = Event(if (item.isCopyRightRestricted == true) FeedEvent.Dismiss else FeedEvent.Back)
    }

    fun shareNewsFeed(item: NewsFeed, hasBroadcastPermission: Boolean, source: String, restrictedMessage: String) {
        // The shared text is built by the inherited report helpers from a one-entry map keyed by
        // the item's id, and the subject is built for a count of 1.
        val text = buildShareText(mapOf(item.mediaItemId to item), hasBroadcastPermission)
        shareMessage.value = ShareContent(context.getString(R.string.share), buildShareSubject(1), text)
    }

    fun updateSentiment(sentiment: String) {
        val item = feed ?: return
        // Loading is shown until the server answers: Idle on success, Empty on failure.
        connectionState.value = SimpleState.Loading
        disposables.add(sentimentSubmitter.submitSentiment(item.mediaItemId, sentiment)
            .observeOn(schedulers.mainThread())
            .subscribe({ connectionState.value = SimpleState.Idle }, { connectionState.value = SimpleState.Empty }))
    }

    /** Adds the item to [topics]; [userTopics] are all of the user's topics. */
    fun updateTopics(topics: List<Topic>, userTopics: List<Topic>) {
        val item = feed ?: return
        // Ids are joined with a trailing comma each, so topics 3 and 7 give "3,7,"; an empty list
        // gives "".
        val request = AddMediaItemToTopicRequest(
            mediaItems = listOf(AddMediaItemToTopicRequest.MediaItemData(false, item.mediaItemId.toLong(), item.prospectId.toLong())),
            targetTopicIds = topics.joinToString("") { "${it.topicId}," },
            topicIds = userTopics.joinToString("") { "${it.topicId}," },
            isDetailView = true
        )
        disposables.add(addMediaItemToTopicUseCase.addMediaItemToTopic(request)
            .observeOn(schedulers.mainThread())
            .subscribe({
                // The analytics event is sent before the screen learns the selection was saved.
                trackAddedToMediaItem()
                topicUpdateState.value = ShareAction.SelectionSaved(topics, listOf(item))
            }, { topicUpdateState.value = ShareAction.Failure(it as? Exception ?: Exception(it)) }))
    }

    /** True when the e-mail holds an active subscription; it is then saved as the user's provider. */
    suspend fun verifyEmail(email: String): Boolean {
        val result = checkSubscriptionStatus(email)
        if (result is Result.Success) {
            val saved = CompletableDeferred<Unit>()
            // The flow turns true only after the provider save completes, so observers never see
            // true before the provider is stored.
            disposables.add(providerSubscriptionSaver.saveProvider(email).subscribe { saved.complete(Unit) })
            saved.await()
            subscribed.value = true
        }
        // Failed and Error results both return false and leave the stored provider alone.
        return result is Result.Success
    }

    suspend fun checkSubscriptionStatus(email: String): Result<Boolean> {
        val deferred = CompletableDeferred<Result<Boolean>>()
        disposables.add(subscriptionStatusFetcher.fetchSubscriptionStatus(email)
            .subscribe({ list ->
                val status = list.firstOrNull()
                deferred.complete(
                    if (status?.status == true) Result.Success(true)
                    else Result.Failed(status?.message ?: context.getString(R.string.no_subscription))
                )
            }, { deferred.complete(Result.Error(it.message ?: context.getString(R.string.error_generic))) }))
        // Suspends until one of the Rx callbacks completes the deferred.
        return deferred.await()
    }

    fun onScreenDestroyed() {
        // Stops the loads and submissions still running, so their callbacks no longer write to the
        // LiveData fields.
        disposables.clear()
    }

    private fun track(action: String) {
        // Every event carries the fields of the current item, read at call time.
        analytics.trackAction(action, EventParams().trackMediaItem(context, feed))
    }

    /**
     * One analytics action per user gesture, each with a fixed action name.
     */
    fun trackShareCancelled() = track("Share cancelled")
    fun trackSentimentTap() = track("Tap - Sentiment")
    fun trackStreamTap() = track("Tap - Play stream")
    fun trackConnectSuccess() = track("Connect success")
    fun trackConnectTapped() = track("Tap - Connect")
    fun trackUpgradeTap() = track("Tap - Upgrade")
    fun trackEmbedTap() = track("Tap - Embed")
    fun headlineTap() = track("Tap - Headline")
    fun viewOriginal() = track("Tap - View original")

    companion object {
        // First argument given to the embed loader together with the item's hyperlink.
        private const val EMBED_PROXY = "oembed"
    }
}
