package app.player

import com.dalvitor.mediaportal.R

class ShareMenuUpdater(
    private val fragment: NewsFeedDetailsFragment
) : Runnable {

    /**
     * Runs on a posted Runnable; does nothing if no feed is loaded yet.
     */
    override fun run() {
        val currentFeed = fragment.feedViewModel.newsFeed ?: return

        // A null restriction flag is treated as unrestricted.
        currentFeed.isCopyRightRestricted?.let { isRestricted ->
            if (isRestricted) {
                // Does nothing if the options menu has not been created yet.
                val menuItem = fragment.optionsMenu?.findItem(R.id.share_menu)
                // This only ever disables sharing and never re-enables it.
                menuItem?.isEnabled = false
            }
        }
    }
}
