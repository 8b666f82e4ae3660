/*
 * Lists media outlets in the share-user row layout, showing each trimmed name with the subtitle
 * hidden. A tap on the row's action view is reported to the listener with the outlet and its
 * position. AddItems replaces the whole list.
 */
package outlets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeGone
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet

/**
 * The selected outlets, one row each with its name and a remove button.
 */
class FilterAdapter(private val listener: OnFilterOptionSelectedListener) : RecyclerView.Adapter<FilterAdapter.OutletViewHolder>() {

    interface OnFilterOptionSelectedListener {
        fun onRemoveClick(mediaOutlet: MediaOutlet, position: Int)
    }

    private val outlets = arrayListOf<MediaOutlet>()

    /** Shows [items] in place of the rows held. */
    fun addItems(items: List<MediaOutlet>) {
        outlets.clear()
        outlets.addAll(items)
        // Redraws every row, since the new list may differ in any way.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OutletViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_topic_share_user, parent, false))

    override fun onBindViewHolder(holder: OutletViewHolder, position: Int) = holder.bind(outlets[position])

    override fun getItemCount() = outlets.size

    inner class OutletViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(outlet: MediaOutlet) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = outlet.name.trim()
            itemView.findViewById<View>(R.id.subTitleTextView).makeGone()
            // The position is read at tap time, not at bind, so it follows later moves. It can be
            // RecyclerView.NO_POSITION (-1), for example right after notifyDataSetChanged and
            // before the next layout.
            itemView.findViewById<View>(R.id.actionItemView).setOnClickListener { listener.onRemoveClick(outlet, bindingAdapterPosition) }
        }
    }
}
