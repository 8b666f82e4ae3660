/*
 * Models the feed list as loaded tiles, empty, loading, or failed with an exception.
 */
package app.feed2

import com.dalvitor.mediaportal.domain.models.FeedTile

sealed class FeedListState {
    class Success(val feedTiles: List<FeedTile>) : FeedListState()
    object Empty : FeedListState()
    object Loading : FeedListState()
    class Error(val exception: Exception) : FeedListState()
}
