/*
 * A view model that sends a "PDF download" analytics action whose parameters carry the news feed's
 * media item details, built with the injected context.
 */
package app.pdf

import android.content.Context
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.util.trackMediaItem
import com.dalvitor.mediaportal.domain.models.NewsFeed
import javax.inject.Inject

class PdfDownloadPresenter @Inject constructor(
    private val analytics: AnalyticsTracker,
    private val context: Context,
) : BaseViewModel() {

    var title = ""

    fun trackDownload(newsFeed: NewsFeed) {
        analytics.trackAction("PDF download",
            EventParams().trackMediaItem(context, newsFeed))
    }
}
