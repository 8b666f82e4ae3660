/*
 * On every scroll, re-marks the visible feed item, asks for more items when a downward scroll
 * shows the last one, and reports whether the list is within its first positions.
 */
package app.report3

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FeedScrollListener(private val myNewsFeedFragment: BaseNewsFeedFragment) :
        RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        myNewsFeedFragment.checkVisibleItem()
        val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        //Load more when the bottom is reached
        if (dy > 0) {
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val pastVisibleItems: Int = layoutManager.findFirstVisibleItemPosition()
            // Example: 5 children shown from position 15 of 20 items gives 5 + 15 >= 20, so
            // loadMore runs, and it runs again on each further downward step.
            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                myNewsFeedFragment.loadMore()
            }
        }

        if (layoutManager.findFirstVisibleItemPosition() > myNewsFeedFragment.spanThreshold) {
            // Scrolled past the first items
            myNewsFeedFragment.onScrollStateChanged(false)
        } else {
            myNewsFeedFragment.onScrollStateChanged(true)
        }
    }
}
