/*
 * Holds the state of the feed tile add or edit screen and reports each cancel, success and failure
 * to analytics under the Feed Tiles screen name. Cancels go through trackAction, and results go
 * through trackState.
 */
package feed.config

import com.dalvitor.mediaportal.domain.models.FeedTile

import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore

import javax.inject.Inject

@Suppress("MemberVisibilityCanBePrivate")
class FeedTileEditViewModel @Inject constructor(
        storageRepository: UserSessionStore,
        private val analytics: AnalyticsTracker
) : BaseViewModel() {

    var feedTile: FeedTile? = null
    var url: String = ""

    /**
     * Read once at construction, so a token stored later is not seen; falls back to an empty
     * string when none is stored.
     */
    val token: String = storageRepository.getAccessToken()?.token ?: ""

    fun cancelAddFeed() {
        analytics.trackAction("Add Feed cancel", EventParams().withScreenName("Feed Tiles"))
    }

    fun addFeedFailed() {
        analytics.trackState("Add Feed failed", EventParams().withScreenName("Feed Tiles"))
    }

    fun addFeedSucceeded() {
        analytics.trackState("Add Feed success", EventParams().withScreenName("Feed Tiles"))
    }

    fun updateFeedFailed() {
        analytics.trackState("Update Feed failed", EventParams().withScreenName("Feed Tiles"))
    }

    fun cancelUpdateFeed() {
        analytics.trackAction("Update Feed cancel", EventParams().withScreenName("Feed Tiles"))
    }

    fun updateFeedSucceeded() {
        analytics.trackState("Update Feed success", EventParams().withScreenName("Feed Tiles"))
    }
}
