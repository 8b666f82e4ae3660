/*
 * Maps event names sent from web content to FeedEvent constants. Matching ignores case, so
 * "AddFeed.Success" yields ADD_SUCCESS, and unmatched names yield UNKNOWN.
 */
package feed.config

enum class FeedEvent(val eventName: String) {
    ADD_SUCCESS("addFeed.success"),
    ADD_FAILED("addFeed.failed"),
    EDIT_SUCCESS("editFeed.success"),
    EDIT_FAILED("editFeed.failed"),
    UNKNOWN("");

    companion object {
        fun fromEventName(eventName: String): FeedEvent =
            values().find { it.eventName.equals(eventName, ignoreCase = true) } ?: UNKNOWN
    }
}
