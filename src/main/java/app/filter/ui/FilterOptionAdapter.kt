/*
 * Shows filter items in a RecyclerView, each row titled from the item's displayName string
 * resource with a tick icon visible only while isSelected is true. setItems replaces the whole
 * list and signals a full data change. Binding stores the row position on the item and attaches a
 * click handler that passes the item to the optional listener. The adapter never changes selection
 * itself, so ticks update only when rows are bound again.
 */
package app.filter.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem

class FilterOptionAdapter(
    private var listener: OnFilterItemClickListener?
) : RecyclerView.Adapter<FilterOptionAdapter.FilterOptionViewHolder>() {
    /**
     * setItems copies into this list, but the FilterItem objects stay shared with the caller, and
     * bind writes their position.
     */
    private val items = arrayListOf<FilterItem>()

    fun setItems(_items: Collection<FilterItem>) {
        items.clear()
        items.addAll(_items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FilterOptionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterOptionViewHolder {
        return FilterOptionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class FilterOptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = itemView.findViewById(R.id.filter_option_title)
        private val tickView: ImageView = itemView.findViewById(R.id.filter_option_tick)

        private fun bindClickListener(filterItem: FilterItem) {
            itemView.setOnClickListener { onItemClick(filterItem, it) }
        }

        private fun onItemClick(filterItem: FilterItem, view: View) {
            listener?.onFilterItemClick(filterItem)
        }

        fun bind(filterItem: FilterItem) {
            // The position may be NO_POSITION (-1) when the holder is not tied to this adapter.
            filterItem.position = bindingAdapterPosition
            titleView.text = itemView.context.getString(filterItem.displayName)
            if (filterItem.isSelected) {
                tickView.setImageResource(R.drawable.ic_tick_blue)
                tickView.makeVisible()
            } else tickView.makeGone()

            bindClickListener(filterItem)
        }
    }

    interface OnFilterItemClickListener {
        fun onFilterItemClick(filterItem: FilterItem)
    }
}
