/*
 * Shows sort options in a RecyclerView, marks the selected one with a tick and forwards taps on
 * unselected rows to a SortOptionListener. setItems replaces the backing list and redraws every
 * row. Binding writes each option's adapter position back into the option and records the selected
 * option in selectedOption.
 */
package com.dalvitor.mediaportal.presentation.main.filter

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

class SortOptionAdapter(private var listener: SortOptionListener?) :
    RecyclerView.Adapter<SortOptionAdapter.SortOptionViewHolder>() {

    private val sortOptions = ArrayList<SortOption>()
    /**
     * Assigned only in bind, when a bound option reports isSelected; nothing here resets it.
     */
    private var selectedOption: SortOption? = null

    fun setItems(items: Collection<SortOption>) {
        sortOptions.clear()
        sortOptions.addAll(items)
        // Redraws the whole list, because the new items are not compared with the old ones.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SortOptionViewHolder, position: Int) {
        val item = sortOptions[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortOptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_sort, parent, false)
        return SortOptionViewHolder(view)
    }

    override fun getItemCount(): Int = sortOptions.size

    inner class SortOptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.sortNameTextView)
        private val iconView: ImageView = view.findViewById(R.id.sortSelectedImageView)

        fun bind(sortOption: SortOption) {
            // Stores the holder's current adapter position on the option itself, so the option
            // carries the row where it was last shown.
            sortOption.position = bindingAdapterPosition

            titleView.text = sortOption.getDisplayName(itemView.context)

            if (sortOption.isSelected) {
                selectedOption = sortOption
                iconView.setImageResource(R.drawable.ic_tick_blue)
                iconView.makeVisible()
            } else {
                iconView.makeGone()
            }

            itemView.setOnClickListener {
                // Taps on the already selected row are ignored. This adapter never changes
                // isSelected, so the listener decides how the selection changes.
                if (!sortOption.isSelected) {
                    listener?.onSortOptionSelected(sortOption)
                }
            }
        }
    }

    interface SortOptionListener {
        fun onSortOptionSelected(sortOption: SortOption)
    }
}
