/*
 * Shows main locations in a RecyclerView, one row each with a title and an optional subtitle, and
 * passes row taps to a listener. setItems replaces the adapter's own list and redraws every row,
 * and each bind writes the row's adapter position back into the item before showing it.
 */
package app.location.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MainLocation

class LocationAdapter(private var listener: OnLocationClickListener?) :
    RecyclerView.Adapter<LocationAdapter.LocationViewHolder>() {

    /**
     * The adapter keeps its own list that setItems refills, so adding to or removing from the
     * caller's list has no effect until setItems runs again.
     */
    private val items: ArrayList<MainLocation> = arrayListOf()

    interface OnLocationClickListener {
        fun onMainLocationClick(mainLocation: MainLocation)
    }

    fun setItems(items: ArrayList<MainLocation>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_topic_create_text_subtitle, parent, false)
        return LocationViewHolder(view)
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        private val subtitleTextView: TextView = itemView.findViewById(R.id.subTitleTextView)

        fun bind(mainLocation: MainLocation) {
            mainLocation.position = bindingAdapterPosition
            titleTextView.text = mainLocation.name
            // Rows are recycled, so both branches set the text and the visibility; a null or empty
            // subtitle hides the line instead of leaving an earlier row's value.
            if (mainLocation.subtitle.isNullOrEmpty()) {
                subtitleTextView.text = ""
                subtitleTextView.makeGone()
            } else {
                subtitleTextView.text = mainLocation.subtitle
                subtitleTextView.makeVisible()
            }
            // The listener is set on every bind so a recycled row reports the item it now shows.
            itemView.setOnClickListener {
                handleClick(mainLocation)
            }
        }

        private fun handleClick(mainLocation: MainLocation) {
            // Does nothing when the listener is null.
            listener?.onMainLocationClick(mainLocation)
        }
    }
}
