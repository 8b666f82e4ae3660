/*
 * Shows the same row list and tick toggling as the plain location filter, with extra support for a
 * select-all control. isAllSelected compares the selected and total counts, and clearSelection
 * empties the selection. setSelectedLocations, clearSelection and each tap all report the selected
 * and total counts to the SelectionListener before redrawing every row. This lets a caller keep a
 * count label or a select-all toggle in step.
 */
package app.location.filter2

import android.annotation.SuppressLint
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

class SelectAllLocationAdapter(
    private val disposables: CompositeDisposable,
    val locations: List<Location>,
    val listener: SelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read directly by the inner holder. Its size, compared with locations.size, drives both
     * isAllSelected and the all-selected branch of a tap.
     */
    val selectedLocations = mutableListOf<Location>()

    // Keeps one location per state
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedLocations(list: List<Location>?) {
        // distinctBy keeps the first location for each stateId. A null list just clears the
        // selection, and the listener still receives the new counts.
        val uniqueItems = list?.distinctBy { it.stateId }
        selectedLocations.clear()
        uniqueItems?.let(selectedLocations::addAll)
        listener.onSelectionChanged(selectedLocations.size, locations.size)
        notifyDataSetChanged()
    }

    /**
     * Compares counts only: with 5 locations, any 5 selected entries return true.
     */
    fun isAllSelected() = selectedLocations.size == locations.size

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        selectedLocations.clear()
        listener.onSelectionChanged(selectedLocations.size, locations.size)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = locations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectAllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val location = locations[position]
        (holder as SelectAllViewHolder).bind(location)
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class SelectAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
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
                // Ignores taps while the holder has no bound position, where
                // bindingAdapterPosition is negative and would break the lookups.
                if (locations.isNotEmpty() && bindingAdapterPosition >= 0) {
                    // With everything selected, a tap deselects the tapped item
                    if (locations.size == selectedLocations.size) {
                        // Example: with 4 of 4 selected, tapping row 2 removes that row, and the
                        // listener then receives (3, 4).
                        selectedLocations.remove(locations[bindingAdapterPosition])
                    } else if (selectedLocations.contains(locations[bindingAdapterPosition])) {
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
