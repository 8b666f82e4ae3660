/*
 * Forwards a no-argument callback to the main activity's onSupportNavigateUp, discarding its
 * result.
 */
package app.player

class NavigateUpAction(private val fragment: NewsFeedDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.mainActivity.onSupportNavigateUp()
    }
}
