/*
 * Runnable that redraws the whole feed adapter and then clears the fragment's selection-active
 * flag.
 */
package app.report3

internal class AdapterRefresher(private val myNewsFeedFragment: BaseNewsFeedFragment) : Runnable {

    override fun run() {
        myNewsFeedFragment.newsFeedAdapter.notifyDataSetChanged()
        myNewsFeedFragment.setSelectionActive(false)
    }
}
