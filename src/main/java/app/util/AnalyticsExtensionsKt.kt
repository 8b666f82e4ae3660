/*
 * Builds analytics parameters as extensions on EventParams. Each one sets a screen name and,
 * depending on the call, an event state, label, item id or media type. Each returns the builder's
 * result so that calls can be chained.
 */
package app.util

import android.content.Context
import app.analytics.EventParams
import com.dalvitor.mediaportal.domain.models.NewsFeed

fun EventParams.trackFeedItem(
    eventName: String = "",
    eventLabel: String = "",
): EventParams {
    return this.withScreenName("Feed Items").withEventState(eventName).withEventLabel(eventLabel)
}


fun EventParams.trackLoginSuccess(): EventParams {
    // Login records a state name instead of an event state and label.
    return this.withScreenName("Login").withStateName("Login successful")
}

fun EventParams.trackReports(): EventParams {
    return this.withScreenName("Reports")
}

fun EventParams.trackReportEvent(eventName: String = "", eventLabel: String = ""): EventParams {
    return this.withScreenName("Reports").withEventState(eventName).withEventLabel(eventLabel)
}

fun EventParams.trackSearch(): EventParams {
    return this.withScreenName("Search")
}


fun EventParams.trackSearchEvent(eventName: String = "", eventLabel: String = ""): EventParams {
    return this.withScreenName("Search").withEventState(eventName).withEventLabel(eventLabel)
}

/**
 * The media type is read as a string resource from mediaType.type. A null feed or media type gives
 * empty strings for both the media type and the item id.
 */
fun EventParams.trackTodayFeed(context: Context, feed: NewsFeed?): EventParams {
    val mediaType = feed?.mediaType?.let { context.resources?.getString(it.type) } ?: ""
    return this.withScreenName("Today").withItemId(feed?.summaryId ?: "")
        .withMediaType(mediaType)
}

fun EventParams.trackToday(): EventParams {
    return this.withScreenName("Today")
}


fun EventParams.trackTopicItem(
    mediaType: String,
    summaryId: String,
): EventParams {
    return this.withScreenName("Topic Items").withItemId(summaryId).withMediaType(mediaType)
}

/**
 * Resolves the media type and item id the same way as trackTodayFeed, but under the "Media Item"
 * screen.
 */
fun EventParams.trackMediaItem(context: Context, feed: NewsFeed?): EventParams {
    val mediaType = feed?.mediaType?.let { context.resources?.getString(it.type) } ?: ""
    return this.withScreenName("Media Item").withItemId(feed?.summaryId ?: "")
        .withMediaType(
            mediaType
        )
}

fun EventParams.trackExportEvent(eventName: String = ""): EventParams {
    return this.withScreenName("Export").withEventState(eventName)
}
