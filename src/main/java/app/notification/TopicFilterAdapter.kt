/*
 * Shows the topic notification filter types as clickable rows, each with the filter's label and
 * how many selections it holds. The adapter binds rows by position from the fixed filters list.
 * Each click is reported to the owner through OnItemSelectListener as that row's current position,
 * and the owner maps the position back to a filter.
 */
package app.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationFilterListFragment.FilterType

class TopicFilterAdapter(
    private val filters: List<FilterType>,
    private val listener: OnItemSelectListener
) : RecyclerView.Adapter<TopicFilterAdapter.TopicFilterViewHolder>() {

    override fun onBindViewHolder(holder: TopicFilterViewHolder, position: Int) {
        holder.bind(filters[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicFilterViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_notification_filter, parent, false)
        return TopicFilterViewHolder(v)
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    class TopicFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(topicFilter: FilterType, onItemSelectListener: OnItemSelectListener) {
            val filterTitle = itemView.findViewById<TextView>(R.id.filterTitle)
            filterTitle.text = topicFilter.label
            val selectedFilter = itemView.findViewById<TextView>(R.id.selectedFilter)
            // Reset to visible on each bind, because a recycled row may have been hidden by an
            // earlier zero count.
            selectedFilter.visibility = View.VISIBLE
            // Media types are counted as "Filter(s)", other types by their own title
            val selectionText = when (topicFilter.count) {
                // A count of zero hides the count view and gives it empty text.
                0 -> {
                    itemView.findViewById<TextView>(R.id.selectedFilter).visibility =
                        View.GONE
                    ""
                }
                1 -> {
                    if(topicFilter==FilterType.MEDIA_TYPE){
                        "${topicFilter.count} Filter"
                    } else {
                        "${topicFilter.count} ${topicFilter.label}"
                    }
                }
                else -> {
                    // Any count other than 0 or 1 lands here, so a count of 3 with label L reads
                    // "3 Ls".
                    if (topicFilter == FilterType.MEDIA_TYPE) {
                        "${topicFilter.count} Filters"
                    } else {
                        "${topicFilter.count} ${topicFilter.label}s"
                    }
                }
            }
            selectedFilter.text = selectionText
            itemView.setOnClickListener {

                onItemClicked(this, onItemSelectListener, it)
            }
        }

        private fun onItemClicked(
            holder: TopicFilterViewHolder,
            onItemSelectListener: OnItemSelectListener, view: View
        ) {
            // The position is read at click time, not bind time, so it stays correct after items
            // move. NO_POSITION means the row is no longer bound to an adapter item, and the click
            // is dropped.
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                onItemSelectListener.onItemSelected(holder.bindingAdapterPosition)
            }
        }
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

}
