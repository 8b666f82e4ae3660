/*
 * Create-report screen state: the news items to add, a loading flag, an optional message and a
 * dismiss flag.
 */
package app.newsfeed.adapter

import com.dalvitor.mediaportal.domain.models.NewsFeed

data class CreateReportUiState(
    val newsFeedItemsToAdd: List<NewsFeed> = emptyList(),
    val isLoading: Boolean = false,
    val userMessages: String? = null,
    val isToDismiss: Boolean = false,
)
