/*
 * Holds the feed tile list as LiveData state and drives its loading, deletion and analytics.
 * loadUserFeeds runs the tile loader, maps the result to Loading, Empty, Success or Error, and
 * writes each state into the private tiles field on the main thread. isAddEnabled is derived from
 * that state. deleteFeed calls the deleter: on success it trims the tile from the current Success
 * list and reloads, and on failure it reports on deleteErrors without changing the state. The
 * other methods send analytics events or hand feed ids to the feed repository and ignore the
 * reply.
 */
package app.feed2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.FeedRepository
import app.domain.repository.UserSessionStore
import app.feed4.FeedDeleter
import app.feed4.FeedTileLoader
import app.util.applySchedulers
import app.util.applySingleSchedulers
import app.util.subscribeCompletable
import app.util.subscribeSingle
import com.dalvitor.mediaportal.domain.models.FeedId
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.presentation.main.feed.feedTile.FeedTileFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import timber.log.Timber

class FeedTileViewModel @Inject constructor(
    private val getUserFeedsUseCase: FeedTileLoader,
    private val deleteFeedUseCase: FeedDeleter,
    private val storageRepository: UserSessionStore,
    private val feedIdsRepositories: FeedRepository,
    private val analytics: AnalyticsTracker,
    ) :
    BaseViewModel() {

    /**
     * Only this ViewModel writes the state; observers read it through state.
     */
    private val tiles = MutableLiveData<FeedListState>()
    val state: LiveData<FeedListState> = tiles
    /**
     * As a PublishSubject, it delivers a failed deletion only to observers subscribed when it
     * happens, and nothing replays it later.
     */
    val deleteErrors = PublishSubject.create<DeleteError>()

    /**
     * Adding is allowed only while the tile count is below storageRepository.getSortIndex(), e.g. 3
     * tiles with a value of 5 allows adding. Empty is what an empty feed list maps to, so adding
     * stays enabled then.
     */
    val isAddEnabled: LiveData<Boolean> = Transformations.map(state) { feedList ->
        when (feedList) {
            is FeedListState.Success -> feedList.feedTiles.size < storageRepository.getSortIndex()
            is FeedListState.Empty -> tiles.value != FeedListState.Loading
            else -> false
        }
    }

    /**
     * Works on a copy, so the Success it was given stays unchanged. remove drops the first tile
     * equal to feedTile, and if none matches, a Success with the same tiles comes back. For
     * example, three tiles minus one give Success of two, and one tile minus itself gives Empty.
     */
    private fun removeTile(
        success: FeedListState.Success,
        feedTile: FeedTile
    ): FeedListState {
        val modifiableTiles = success.feedTiles.toMutableList()
        modifiableTiles.remove(feedTile)

        // An emptied list becomes Empty, the same state loadUserFeeds gives an empty result.
        return if (modifiableTiles.size == 0) {
            FeedListState.Empty
        } else {
            FeedListState.Success(modifiableTiles)
        }
    }

    private fun onTileDeleted(feedTile: FeedTile) {
        val state = tiles.value
        // Outside Success there is nothing to trim, and no reload is started either.
        if (state is FeedListState.Success) {
            // The trimmed list shows at once, and the reload then posts Loading followed by the
            // fresh result.
            tiles.value = removeTile(state, feedTile)
            loadUserFeeds()
        }
    }

    fun onTileTapped(feedTile: FeedTile) {
        analytics.trackAction(
            "Tap - Feed",
            EventParams().withScreenName(FEED_TILES).withTitle(feedTile.title)
        )
    }

    fun trackScreenView() {
        analytics.trackScreen(FEED_TILES)
        analytics.logScreenView(FEED_TILES, FeedTileFragment::class.java.simpleName)
    }

    fun reloadFeeds() {
        loadUserFeeds()
    }

    fun saveFeedIds(feedTiles: List<FeedTile>) {
        val feedsToSave = mutableListOf<FeedId>()
        for (feedTile in feedTiles) {
            feedsToSave.add(FeedId(feedTile.savedSearchID))
        }
        // Each tile contributes its savedSearchID, and the repository's reply is ignored.
        disposables.add(
            feedIdsRepositories.getFeedIds(feedsToSave).applySingleSchedulers(schedulers)
                .subscribeSingle({ })
        )
    }

    fun trackAddFeed() {
        analytics.trackAction(
            "Add Feed",
            EventParams().withScreenName(FEED_TILES)
        )
    }

    fun trackDeleteFeed() {
        analytics.trackAction(
            "Delete Feed",
            EventParams().withScreenName(FEED_TILES)
        )
    }

    fun trackUpdateFeed() {
        analytics.trackAction(
            "Update Feed",
            EventParams().withScreenName(FEED_TILES)
        )
    }

    fun loadFeedIds() {
        // This only calls deleteAllFeeds, and the completion callback is empty.
        disposables.add(
            feedIdsRepositories.deleteAllFeeds().applySchedulers(schedulers)
                .subscribeCompletable({ })
        )
    }

    fun deleteFeed(feedTile: FeedTile) {
        trackDeleteFeed()
        disposables.add(
            deleteFeedUseCase
                .deleteFeed(feedTile.savedSearchID)
                .observeOn(schedulers.mainThread())
                .subscribe({
                    onTileDeleted(feedTile)
                }, {
                    // The tile stays in the list; the failure reaches deleteErrors subscribers
                    // only.
                    deleteErrors.onNext(DeleteError(feedTile, it as Exception))
                })
        )
    }


    fun loadUserFeeds() {
        // Every load first emits Loading through startWith, so observers see Loading before the
        // result.
        disposables.add(
            getUserFeedsUseCase
                .execute()
                .flatMap { loadedFeedTile ->
                    if (loadedFeedTile.isEmpty()) {
                        // An empty result is tracked as "No feeds" and shown as Empty, not
                        // Success.
                        analytics.trackState(
                            "No feeds",
                            EventParams().withScreenName(FEED_TILES)
                        )
                        Observable.just<FeedListState>(FeedListState.Empty)
                    } else {
                        Observable.just<FeedListState>(FeedListState.Success(loadedFeedTile))
                    }
                }
                .doOnError {
                    Timber.e(it)
                }
                .onErrorReturn {
                    FeedListState.Error(it as Exception)
                }
                .startWith(FeedListState.Loading)
                .observeOn(schedulers.mainThread())
                .subscribe({
                    tiles.value = it
                }, {
                    Timber.e(it)
                })
        )
    }

    private companion object {
        const val FEED_TILES = "Feed Tiles"
    }
}
