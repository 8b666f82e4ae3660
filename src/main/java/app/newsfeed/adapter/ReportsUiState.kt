/*
 * A single flag asking the reports screen to refresh, true by default.
 */
package app.newsfeed.adapter

data class ReportsUiState(val toRefresh: Boolean = true)
