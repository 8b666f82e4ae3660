/*
 * Closed set of feed load states: idle, loaded data, a failure, or a failure that still keeps
 * previously loaded data.
 */
package app.player

import com.dalvitor.mediaportal.domain.models.NewsFeed

sealed class NewsFeedState {
    object Idle : NewsFeedState()
    class Success(val data: NewsFeed) : NewsFeedState()
    class Failure(val exception: Exception) : NewsFeedState()
    class FailureWithOldData(val exception: Exception, val oldData: NewsFeed) : NewsFeedState()
}
