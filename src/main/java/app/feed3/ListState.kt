/*
 * Describes a list load: success with feed items and an optional total count, an error, loading,
 * or end. Every subclass keeps hideMenu false.
 */
package app.feed3

import com.dalvitor.mediaportal.domain.models.NewsFeed

sealed class ListState(val hideMenu: Boolean = false) {
    class Success(val data: List<NewsFeed>, val totalItemCount: String? = null) : ListState()
    class Error(val exception: Exception) : ListState()
    object Loading : ListState()
    object End : ListState()
}
