/*
 * When its callback runs, extracts the video id from the feed's hyperlink and passes it to the
 * given controller's l.
 */
package app.player

import app.util.extractVideoId
import com.dalvitor.mediaportal.domain.models.NewsFeed
import l9.g_2
import l9.h_2

class YouTubeLoadListener(private val feed: NewsFeed) : h_2 {
    override fun i(youTubePlayerController: g_2) {
        val videoId = feed.hyperlink.extractVideoId()
        youTubePlayerController.l(videoId)
    }
}
