/*
 * RecyclerView adapter that lists the sort orders for one sort option and shows a tick beside the
 * selected order. setCurrentOption must be called before any row binds, because bind reads the
 * lateinit currentSortOption to build each title. setItems copies the given collection and redraws
 * all rows. Clicking an unselected row flags it and passes it to the listener; clearing the other
 * rows' flags is left to whoever handles that callback.
 */
package app.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption

class SortOrderAdapter(private var listener: OnSortOrderClickListener?) :
    RecyclerView.Adapter<SortOrderAdapter.SortOrderViewHolder>() {

    private var sortOrders: ArrayList<SortOption.SortOrder> = arrayListOf()
    private lateinit var currentSortOption: SortOption

    fun setItems(_items: Collection<SortOption.SortOrder>) {
        // The collection is copied into a new ArrayList, so later changes to the caller's
        // collection do not alter the displayed rows. The elements are still the same objects.
        sortOrders = _items.toCollection(ArrayList())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortOrderViewHolder {
        return SortOrderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SortOrderViewHolder, position: Int) {
        holder.bind(sortOrders[position])
    }

    fun setCurrentOption(option: SortOption) {
        this.currentSortOption = option
    }

    override fun getItemCount(): Int {
        return sortOrders.size
    }

    inner class SortOrderViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView = itemView.findViewById(R.id.filter_option_title)
        private val tickImageView: ImageView = itemView.findViewById(R.id.filter_option_tick)

        fun bind(sortOrder: SortOption.SortOrder) {
            // Passes the row's current adapter position to the item on every bind.
            sortOrder.setPosition2(bindingAdapterPosition)

            titleTextView.text = sortOrder.getDisplayName2(itemView.context, currentSortOption)
            // Both branches set the tick's visibility because rows are recycled and could still
            // show a tick from an earlier item.
            if (sortOrder.isSelected2) {
                tickImageView.setImageResource(R.drawable.ic_tick_blue)
                tickImageView.makeVisible()
            } else {
                tickImageView.makeGone()
            }

            // The click listener is replaced on each bind so it always refers to the item now
            // shown in the row.
            itemView.setOnClickListener { onItemClick(sortOrder, this@SortOrderAdapter, it) }
        }

        private fun onItemClick(
            sortOrder: SortOption.SortOrder,
            sortOrderAdapter: SortOrderAdapter,
            view: View
        ) {
            // Clicking a row that is already selected does nothing. The adapter does not redraw
            // the row itself, so the tick appears only after the rows are bound again.
            if (!sortOrder.isSelected2) {
                sortOrder.isSelected2 = true
                sortOrderAdapter.listener?.onSortOrderSelected(sortOrder)
            }
        }
    }

    interface OnSortOrderClickListener {
        fun onSortOrderSelected(option: SortOption.SortOrder)
    }

}
