/*
 * Gathers share inputs at tap time, namely the highlight flag, the description text currently on
 * screen and a share message string, and passes them with the feed to the view model's
 * shareNewsFeed.
 */
package app.player

import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.NewsFeedTextView
import com.dalvitor.mediaportal.domain.models.NewsFeed

class ShareFeedAction(
    private val fragment: NewsFeedDetailsFragment,
    private val feed: NewsFeed
) : () -> Unit {

    override fun invoke() {
        val vm = fragment.feedViewModel
        val isHighlightedFeed = fragment.mediaActionsViewModel.isHighlighted(feed)
        // requireView throws if the fragment has no view when invoked.
        val description = fragment.requireView().findViewById<NewsFeedTextView>(R.id.newsMainDetailDescription).text.toString()
        val shareMessage = fragment.getString(R.string.sharing_content_right_message)
        vm.shareNewsFeed(feed, isHighlightedFeed, description, shareMessage)
    }
}
