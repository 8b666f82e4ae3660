/*
 * Receives clicks on topic items, by view and position, and refresh requests.
 */
package app.topics

import android.view.View

interface TopicItemListener {
    fun onItemClick(view: View, position: Int)
    fun onRefresh()
}
