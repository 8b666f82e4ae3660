/*
 * Pager adapter whose page count follows a `PagedList`. Setting `items` moves the change observer
 * from the old list to the new one and refreshes the pager. Every change, insert or remove
 * triggers a full `notifyDataSetChanged`. Building a page calls `loadAround` so the list loads
 * data near that position.
 */
package app.widget

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import android.view.ViewGroup
import androidx.paging.PagedList

abstract class PagedFragmentAdapter<T>(fragmentManager: FragmentManager)
    : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var items: PagedList<T>? = null
        set(value) {
            // Detached so the old list's updates stop refreshing this pager.
            field?.removeWeakCallback(observer)
            field = value
            field?.addWeakCallback(null, observer)

            notifyDataSetChanged()
        }

    /**
     * The list holds the callback weakly; this field keeps it alive.
     */
    private val observer = DataObserver()

    override fun getCount(): Int = items?.size ?: 0

    /**
     * Final so subclasses cannot skip `loadAround`.
     */
    final override fun instantiateItem(container: ViewGroup, position: Int): Any {
        items?.loadAround(position)

        return super.instantiateItem(container, position)
    }

    private inner class DataObserver : PagedList.Callback() {
        override fun onChanged(start: Int, count: Int) {
            notifyDataSetChanged()
        }

        override fun onInserted(start: Int, count: Int) {
            notifyDataSetChanged()
        }

        override fun onRemoved(start: Int, count: Int) {
            notifyDataSetChanged()
        }
    }
}
