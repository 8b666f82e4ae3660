/*
 * Callback that only records an embed tap through the fragment's feed view model.
 */
package app.player

class RefreshFeedAction(private val fragment: NewsFeedDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.feedViewModel.trackEmbedTap()
    }
}
