/*
 * Shows a list of tappable rows whose content and click behaviour come entirely from a
 * FilterItemSource, read by position on each bind. Each row is inflated from one layout. Binding
 * sets the title, shows the subtitle only when it is non-empty, and wires a click listener that
 * runs the source's action with the row view as receiver. The adapter keeps no data of its own, so
 * a change shows only after the source changes and the row is bound again.
 */
package app.topiccreate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R

class FilterAdapter(private val itemSource: FilterItemSource) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return itemSource.getCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ItemViewHolder is bound, and onCreateViewHolder creates nothing else, so every row
        // gets bound.
        when (holder) {
            is ItemViewHolder ->
                holder.bind(
                    itemSource.titleAt(position),
                    itemSource.subtitleAt(position),
                    itemSource.clickActionFor(position)
                )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored because every row uses the same layout.
        return ItemViewHolder.Factory.create(parent)
    }

    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /** View holder factory */
        companion object Factory {
            fun create(parent: ViewGroup): ItemViewHolder {
                // attachToRoot is false because RecyclerView adds the row itself, while passing
                // parent still gives the row its layout params.
                val rowView = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.row_topic_create_text_subtitle,
                        parent,
                        false
                    )
                return ItemViewHolder(
                    rowView
                )
            }
        }

        /** Sets view content */
        fun bind(
            title: String,
            subTitle: String?,
            onClick: View.() -> Unit
        ) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = title

            // Null and empty both hide the subtitle with gone, so the row leaves no space for it.
            if (subTitle?.isNotEmpty() == true) {
                itemView.findViewById<TextView>(R.id.subTitleTextView).text =
                    subTitle
                itemView.findViewById<TextView>(R.id.subTitleTextView).makeVisible()
            } else {
                itemView.findViewById<TextView>(R.id.subTitleTextView).makeGone()
            }

            val holder = this

            // The listener is replaced on each bind, so a recycled row runs the action for its
            // latest position.
            itemView.setOnClickListener { onItemClick(onClick, holder, it) }
        }

        private fun onItemClick(
            onClick: View.() -> Unit,
            holder: ItemViewHolder,
            view: View
        ) {
            onClick(holder.itemView)
        }
    }

    interface FilterItemSource {

        fun getCount(): Int

        fun clickActionFor(position: Int): (View.() -> Unit)

        fun titleAt(position: Int): String

        fun subtitleAt(position: Int): String?
    }
}
