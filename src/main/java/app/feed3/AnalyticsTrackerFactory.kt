/*
 * Builds a NewsFeedAdapter from the tracker, context and device info passed to create, and keeps
 * no state of its own.
 */
package app.feed3

import android.content.Context
import app.analytics.AnalyticsTracker
import app.util.DeviceInfo

class AnalyticsTrackerFactory() {
    fun create(
        analytics: AnalyticsTracker,
        context: Context,
        deviceProperties: DeviceInfo
    ): NewsFeedAdapter = NewsFeedAdapter(analytics, context, deviceProperties)
}
