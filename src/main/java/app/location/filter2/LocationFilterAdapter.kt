/*
 * Shows locations as rows with a title and a tick, and tracks the ticked rows in the adapter's
 * shared selectedLocations list. setSelectedLocations fills that list, binding draws each tick
 * from it, and each tap toggles the tapped entry. A tap then reports the selected and total counts
 * to the SelectionListener and redraws all rows.
 */
package app.location.filter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeInvisible
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Location
import io.reactivex.disposables.CompositeDisposable

class LocationFilterAdapter(
    private val disposables: CompositeDisposable,
    val locations: List<Location>,
    val listener: SelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the ticked locations and is read directly by the inner holder. contains and remove
     * match entries by Location equality, and setSelectedLocations replaces the whole list.
     */
    val selectedLocations = mutableListOf<Location>()

    // Keeps one location per state
    fun setSelectedLocations(list: List<Location>?) {
        // distinctBy keeps the first entry for each stateId, so [A(state 1), B(state 1), C(state
        // 2)] becomes [A, C]. A null list leaves the selection empty after the clear.
        val uniqueItems = list?.distinctBy { it.stateId }
        selectedLocations.clear()
        uniqueItems?.let(selectedLocations::addAll)
        // Unlike a tap, this redraws the rows without calling the listener.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = locations.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LocationFilterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false)
        )
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val location = locations[position]
        (holder as LocationFilterViewHolder).bind(location)
    }


    inner class LocationFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Location) {
            itemView.findViewById<AppCompatTextView>(R.id.filter_option_title).text = item.stateDescription
            if (selectedLocations.contains(item)) {
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()
            }
        }


        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is negative while the holder has no bound position, and
                // this check keeps that value out of the list lookups below.
                if (locations.isNotEmpty() && bindingAdapterPosition >= 0) {
                    if (selectedLocations.contains(locations[bindingAdapterPosition])) {
                        selectedLocations.remove(locations[bindingAdapterPosition])
                    } else {
                        selectedLocations.add(locations[bindingAdapterPosition])
                    }
                    listener.onSelectionChanged(selectedLocations.size, locations.size)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
