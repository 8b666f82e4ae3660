/*
 * Shows stored recent searches in a RecyclerView and turns row taps into listener calls. Each view
 * holder subscribes to its row clicks and to its clear-icon clicks once, when the holder is
 * created. Both subscriptions go into the supplied CompositeDisposable, so they last as long as
 * that container. At click time the holder looks up its current adapterPosition in items, so a
 * recycled holder reports the row it is bound to then. bind only sets the label.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.jakewharton.rxbinding3.view.clicks
import com.dalvitor.mediaportal.domain.models.RecentSearch

class RecentSearchAdapter(
        val items: List<RecentSearch>,
        val onItemClickListener: OnRecentSearchActionListener,
        val compositeDisposable: io.reactivex.disposables.CompositeDisposable
) : RecyclerView.Adapter<RecentSearchAdapter.RecentSearchViewHolder>() {

    /**
     * Callbacks the owner implements: selection receives only the search text, removal receives
     * the whole RecentSearch.
     */
    interface OnRecentSearchActionListener {
        fun onRecentSearchSelected(searchText: String)
        fun onRecentSearchRemove(recentSearch: RecentSearch)
    }

    override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) =
            holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            = RecentSearchViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_recent_search, parent, false))

    override fun getItemCount() = items.size

    inner class RecentSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Row clicks select the search, the clear icon removes it
            compositeDisposable.addAll(itemView.clicks().subscribe(
                    { onItemClickListener.onRecentSearchSelected(items[adapterPosition].searchText) }, { }),
                    itemView.findViewById<AppCompatImageView>(R.id.recent_search_clear_image_view).clicks().subscribe(
                            { onItemClickListener.onRecentSearchRemove(items[adapterPosition]) }, { }))
        }

        fun bind(item: RecentSearch) {
            itemView.findViewById<AppCompatTextView>(R.id.recent_search_text_view).text = item.searchText
        }
    }
}
