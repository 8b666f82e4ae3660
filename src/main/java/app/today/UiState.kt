/*
 * Screen states: idle, loading, a loaded news feed list, or a failure that carries its exception.
 */
package app.today

import com.dalvitor.mediaportal.domain.models.NewsFeed

sealed class UiState {
    object Idle : UiState()
    object Loading : UiState()

    /**
     * Describes uiState of screen.
     */
    class Success(var newsFeedList: List<NewsFeed>) : UiState()

    class Failure(val exception: Exception) : UiState()
}
