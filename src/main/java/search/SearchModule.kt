/*
 * Builds a new NewsFeedAdapter from the given analytics tracker, context and device info on each
 * call.
 */
package search

import android.content.Context
import app.analytics.AnalyticsTracker
import app.feed3.NewsFeedAdapter
import app.util.DeviceInfo

class SearchModule {
        fun provideTracker(analytics: AnalyticsTracker, context: Context, deviceProperties: DeviceInfo) = NewsFeedAdapter(analytics, context, deviceProperties)
}
