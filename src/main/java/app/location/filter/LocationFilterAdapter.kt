/*
 * Shows a list of locations as tappable rows with a tick mark, and reports to a listener whether
 * none, some or all of them are selected. setLocations fills the list, and each row bind
 * recomputes the selection state against both the rows' own selected flags and the caller-owned
 * selectedLocations list. A row tap flips that location's flag and passes the location and its
 * adapter position to the listener. updateItem swaps one entry and redraws only that row.
 */
package app.location.filter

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

/**
 * This adapter shows selectable locations in a list
 */
class LocationFilterAdapter(
    private var listener: LocationFilterAdapterListener?,
    private val selectedLocations: ArrayList<Location>,
) :
    RecyclerView.Adapter<LocationFilterAdapter.LocationFilterViewHolder>() {

    /**
     * Replaced as a whole by setLocations; onRowClicked changes the stored objects' selected flags
     * in place.
     */
    private var locations: MutableList<Location> = mutableListOf()
    private var category: String? = null
    private var countryId: Int = 0

    /**
     * Implemented by the screen that hosts the list, which receives both the aggregate state and
     * each individual tap.
     */
    interface LocationFilterAdapterListener {
        fun onSelectionChanged(selectionState: LocationFilterState)
        fun onLocationClicked(
            selectedItemLocation: Location,
            selectedItemPosition: Int,
        )
    }

    /**
     * The input is copied into a new list, so later writes through updateItem do not reach the
     * caller's collection; every row is then redrawn.
     */
    fun setLocations(_locations: Collection<Location>) {
        locations = _locations.toMutableList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LocationFilterViewHolder, position: Int) {
        holder.bind(locations[position])
    }

    override fun getItemCount(): Int = locations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationFilterViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_filter, parent, false)

        return LocationFilterViewHolder(view)
    }

    /**
     * With no preselected locations the rows' own flags decide; for example, 5 rows with 0, 5 or 2
     * selected give NoneSelected, AllSelected or SomeSelected. An empty list also gives
     * NoneSelected, because the first branch matches 0 == 0.
     */
    private fun updateSelectionState() {
        locations.partition {
            it.selected.not()
        }.also { (excluded, included) ->
            if (selectedLocations.isEmpty()) when {
                excluded.size == locations.size -> listener?.onSelectionChanged(LocationFilterState.NoneSelected)
                included.size == locations.size -> listener?.onSelectionChanged(LocationFilterState.AllSelected)
                else -> listener?.onSelectionChanged(LocationFilterState.SomeSelected)
            } else {
                // Preselected entries are narrowed to the current category and countryId, then
                // reduced to one per stateId; for example, 4 rows against 4 distinct states give
                // AllSelected, and 3 give SomeSelected.
                val includedCountriesAndStates = category?.let {
                    filterByCategoryAndCountry(selectedLocations, it, countryId).distinctBy { it.stateId }
                }
                // Without a category nothing is reported
                if (includedCountriesAndStates != null) when {
                    locations.size == includedCountriesAndStates.size -> listener?.onSelectionChanged(
                        LocationFilterState.AllSelected,
                    )
                    locations.size > includedCountriesAndStates.size -> listener?.onSelectionChanged(
                        LocationFilterState.SomeSelected,
                    )
                    else ->
                        listener?.onSelectionChanged(
                            LocationFilterState.NoneSelected,
                        )
                }
            }
        }
    }

    /**
     * Builds a new ArrayList and leaves the candidates list unchanged.
     */
    private fun filterByCategoryAndCountry(
        candidates: ArrayList<Location>,
        sublistId: String,
        countryId: Int,
    ) = candidates.filter {
        it.category == sublistId &&
            it.countryId == countryId
    }.toCollection(ArrayList())

    /**
     * Inner so that rows can reach the adapter's listener and selectedLocations.
     */
    inner class LocationFilterViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {
        private val stateName: AppCompatTextView = view.findViewById(R.id.filter_option_title)
        private val checkBox: AppCompatImageView = view.findViewById(R.id.filter_option_tick)

        fun bind(location: Location) {
            // Runs on every bind, so the listener can receive the same state many times while rows
            // scroll into view, not just when the state changes.
            updateSelectionState()
            stateName.text = location.stateDescription
            view.setOnClickListener { onRowClicked(listener, location, this) }
            // A row counts as ticked when its own flag is set or any preselected entry has the
            // same countryId and stateId.
            val isContainedInSelected = selectedLocations.any { it.countryId == location.countryId && it.stateId == location.stateId }
            if (!location.selected && !isContainedInSelected) {
                // Passing 0 clears the drawable, so a recycled row does not keep a previous tick.
                checkBox.setImageResource(0)
                checkBox.makeInvisible()
            } else {
                checkBox.setImageResource(R.drawable.ic_tick_blue)
                checkBox.makeVisible()
            }
        }

        // Flipping the flag does not notify the adapter, so the tick only changes once this row is
        // bound again.
        private fun onRowClicked(
            listener: LocationFilterAdapterListener?,
            item: Location,
            viewHolder: LocationFilterViewHolder,
        ) {
            item.selected = !item.selected
            // bindingAdapterPosition can be RecyclerView.NO_POSITION while the row is being
            // removed or not yet laid out.
            listener?.onLocationClicked(item, viewHolder.bindingAdapterPosition)
        }
    }

    /**
     * Replaces the item at [position] and notifies the change.
     */
    fun updateItem(updatedItem: Location, position: Int) {
        // position must lie within the current list, otherwise the list write throws
        // IndexOutOfBoundsException.
        locations[position] = updatedItem

        notifyItemChanged(position)
    }
}
