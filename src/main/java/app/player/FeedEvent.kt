package app.player

import com.dalvitor.mediaportal.domain.models.FeedTile

/**
 * The classes are not data classes, so two separate instances are never equal.
 */
sealed class FeedEvent {
    object Refresh : FeedEvent()
    class TileFocused(val feedTile: FeedTile) : FeedEvent()
    class TileSelected(val feedTile: FeedTile) : FeedEvent()
    class TileAtPosition(val position: Int, val feedTile: FeedTile) : FeedEvent()
    object Retry : FeedEvent()
    object Dismiss : FeedEvent()
    object Back : FeedEvent()
    class ShareApp(val appName: String) : FeedEvent()
    object Close : FeedEvent()
    /** A feed list enters (false: hide the navigation) or leaves (true) its selection mode. */
    class ToggleNavigation(val visible: Boolean) : FeedEvent()
}
