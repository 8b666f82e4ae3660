/*
 * Holds the state of a location filter screen: locations loaded once and grouped by category, the
 * current selection, and derived text such as per-category subtitles and a count summary. Loading
 * on creation tags each location with its category key, collects them in allLocations and builds
 * one main location per key. The screen picks a category through an event, filters the visible
 * list to it and toggles items; each change edits the shared lists in place and then reassigns the
 * LiveData value to itself so observers fire. The update methods recompute state, subtitles and
 * summary from those lists, and the toggle methods never call them, so the screen calls them after
 * a change.
 */
package app.location.filter

import android.annotation.SuppressLint
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.topic.LocationsLoader
import app.util.Event
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.MainLocation
import javax.inject.Inject

class LocationFilterViewModel @Inject constructor(
    private val getLocationFilterUseCase: LocationsLoader,
    private val resourcesManager: Resources
) : ViewModel() {

    private var pendingSelection = false
    /**
     * Starts as an empty list so loadLocations sees it as empty and loads; the load appends into
     * this same list.
     */
    private val allLocations = MutableLiveData<ArrayList<Location>>(ArrayList())

    private val loadState = MutableLiveData<LocationState>()
    private val loadStateLiveData: LiveData<LocationState> = loadState

    // Tracks whether all, some or none of a category's locations are selected
    private val selectionState = MutableLiveData<LocationFilterState>(LocationFilterState.NoneSelected)
    private val selectionStateLiveData: LiveData<LocationFilterState> = selectionState

    private val mainLocations = MutableLiveData<ArrayList<MainLocation>>()
    private val mainLocationsLiveData: LiveData<ArrayList<MainLocation>> = mainLocations

    private val selectedLocations = MutableLiveData<ArrayList<Location>>(arrayListOf())
    private val selectedLocationsLiveData: LiveData<ArrayList<Location>> = selectedLocations

    private val selectionSummary = MutableLiveData<String>("")
    private val selectionSummaryLiveData: LiveData<String> = selectionSummary

    private val visibleLocations = MutableLiveData<ArrayList<Location>>()
    private val visibleLocationsLiveData: LiveData<ArrayList<Location>> = visibleLocations

    private val categoryEvent = MutableLiveData<Event<String>>()
    private val categoryEventLiveData: LiveData<Event<String>> = categoryEvent

    init {
        loadLocations()
    }

    /**
     * Writes the map key into each location's category field, which the filter and update methods
     * later match on; locations under every key, "Others" included, go into allLocations.
     */
    private fun addLocationsByCategory(locationMap: Map<String, List<Location>>) {
        val iterator = locationMap.keys.iterator()
        for (key in iterator) {
            locationMap[key]?.forEach { it.category = key }
            val list = locationMap[key]
            if (list != null) {
                allLocations.value?.addAll(list)
            }
        }
    }

    private fun buildMainLocations(locationMap: Map<String, List<Location>>) {
        val locations = ArrayList<MainLocation>()
        val iterator = locationMap.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            locations.apply {
                // The "Others" group gets no main location row, though its locations still go into
                // allLocations.
                if (key != "Others")
                    add(MainLocation(key))
            }
        }
        this.mainLocations.value = locations
    }

    fun getSelectionState(): LiveData<LocationFilterState> = selectionStateLiveData

    fun getMainLocations(): LiveData<ArrayList<MainLocation>> = mainLocationsLiveData

    fun getSelectedLocations(): LiveData<ArrayList<Location>> = selectedLocationsLiveData

    /**
     * Removes every selected entry that matches both stateId and countryId, then re-emits the same
     * list.
     */
    fun deselectLocation(location: Location) {
        val currentSelected = selectedLocations.value
        currentSelected?.let {
            it.removeIf { loc ->
                loc.stateId == location.stateId && loc.countryId == location.countryId
            }
            selectedLocations.value = it
        }
    }

    fun deselectLocations(locations: ArrayList<Location>) {
        val currentSelected = selectedLocations.value
        currentSelected?.let {
            locations.forEach { location ->
                it.removeIf { loc ->
                    loc.stateId == location.stateId && loc.countryId == location.countryId
                }
            }
            it.distinctBy { location -> location.stateId }
            selectedLocations.value = it
        }
    }


    fun toggleSelectAll() {
        val currentVisible = visibleLocations.value
        // True unless every visible location is already selected: with 3 visible and 1 selected it
        // selects all three, with 3 of 3 it deselects them; an empty list counts as all selected
        // and gives false.
        val shouldSelect = currentVisible?.filter { it.selected }?.count() != currentVisible?.size &&
                (currentVisible?.filter { it.selected }!!.count() < currentVisible!!.size ||
                        currentVisible.filter { it.selected }.count() == 0)

        // Select or deselect all visible locations
        currentVisible?.forEach { it.selected = shouldSelect }

        // Update main selected locations
        currentVisible?.filter { it.selected }?.toCollection(ArrayList())?.let { filteredLocations ->
            if (shouldSelect) {
                // Every visible location is flagged at this point, so all are offered and only
                // those not yet selected get added.
                addSelectedLocations(filteredLocations)
            } else {
                // Once the flags are cleared the filtered list is empty, so the whole visible list
                // is passed to drop its entries from the selection.
                deselectLocations(visibleLocations.value!!)
            }
        }

        // Update visible locations
        visibleLocations.value = visibleLocations.value
    }




    /**
     * updateSelectionState and updateCategorySubtitles read this latest category through
     * peekContent.
     */
    fun selectCategory(category: String) {
        categoryEvent.value = Event(category)
    }

    fun setPendingSelection(state: Boolean) {
        pendingSelection = state
    }


    /**
     * The toggled location already carries its new flag; it is copied onto the visible entry with
     * the same stateId before the selection is updated, then the visible list is re-emitted.
     */
    fun onLocationToggled(location: Location) {
        visibleLocations.value?.forEach {
            if (it.stateId == location.stateId) it.selected = location.selected
        }

        if (location.selected) {
            selectLocation(location)
        } else {
            deselectLocation(location)
        }
        visibleLocations.value = visibleLocations.value
    }


    fun selectLocation(location: Location) {
        val currentSelected = selectedLocations.value
        currentSelected?.run {
            add(location)
            // distinctBy keeps the first entry per stateId, so when that state was already
            // selected the older entry stays and the newly added one is dropped.
            val distinctList = this.distinctBy { it.stateId }.toCollection(ArrayList())
            this.clear()
            this.addAll(distinctList)
            selectedLocations.value = this
        }
    }

    /**
     * Duplicates by stateId within the input are also dropped, keeping the first.
     */
    fun addSelectedLocations(locations: ArrayList<Location>) {
        val currentSelected = selectedLocations.value
        currentSelected?.let {
            // Locations already selected are not added again (select-all adds every visible one).
            val distinctList = locations.distinctBy { l -> l.stateId }.filter { l -> it.none { s -> s.stateId == l.stateId } }
            it.addAll(distinctList)
            selectedLocations.value = it
        }
    }


    /**
     * The given list becomes the selection that later calls edit in place; each loaded location is
     * flagged selected exactly when some entry shares its stateId.
     */
    fun setSelectedLocations(selectedLocations: ArrayList<Location>) {
        selectedLocations.distinctBy { it.stateId }

        // Mark every known location as selected when it is part of the new selection
        allLocations.value?.forEach { prevLocation ->
            prevLocation.selected = selectedLocations.any { filterLocation ->
                filterLocation.stateId == prevLocation.stateId
            }
        }
        this.selectedLocations.value = selectedLocations
    }

    fun clearSelection() {
        selectedLocations.value?.clear()
        selectedLocations.value = selectedLocations.value
        // Subtitles are blanked on the existing main locations and that list is re-emitted so rows
        // redraw; every loaded location also loses its selected flag.
        mainLocationsLiveData.value?.forEach { it.subtitle = "" }
        mainLocationsLiveData.value?.let {
            mainLocations.value = it
        }
        allLocations.value?.forEach { it.selected = false }
    }

    /**
     * Compares the number selected in the current category with the visible count, so
     * filterVisibleLocations must already have run for that category: 5 visible with 2 selected
     * gives SomeSelected, 5 with 5 gives AllSelected. More selected than visible leaves the state
     * unchanged, and with no category nothing happens.
     */
    fun updateSelectionState() {
        val category = categoryEventLiveData.value?.run { peekContent() }
        category?.let { selectedCategory ->
            val selectedLocationsInCategory = selectedLocations.value?.filter { it.category == selectedCategory }
            if (!selectedLocationsInCategory.isNullOrEmpty()) {
                when {
                    visibleLocations.value?.size == selectedLocationsInCategory.size -> {
                        selectionState.value = LocationFilterState.AllSelected
                    }

                    visibleLocations.value!!.size > selectedLocationsInCategory.size -> {
                        selectionState.value = LocationFilterState.SomeSelected
                    }
                }
            } else {
                selectionState.value = LocationFilterState.NoneSelected
            }
        }
    }


    fun updateSelectionSummary() {
        val selectedCount = selectedLocations.value?.size
        if (selectedCount != null && selectedCount > 0) {
            // The count is both the plural quantity and the format argument; a missing or empty
            // selection gives an empty summary.
            selectionSummary.value = resourcesManager.getQuantityString(
                R.plurals.selected_location, selectedCount, selectedCount
            )
        } else {
            selectionSummary.value = ""
        }
    }
    fun updateCategorySubtitles() {
        // Returns without change when no category has been picked yet.
        val selectedCategory = categoryEventLiveData.value?.run { peekContent() } ?: return
        val selectedLocationsInCategory = selectedLocations.value?.filter{it.category == selectedCategory}
        val allLocationsInCategory = allLocations.value?.filter{it.category == selectedCategory}

        // A single selection shows its description even when it is the category's only location.
        // For category X with first description A: none gives empty, all gives "All X", 3 gives "A
        // and 2 others", 2 gives "A and 1 other".
        val subTitle = when {
            selectedLocationsInCategory.isNullOrEmpty() -> ""
            selectedLocationsInCategory.size == 1 -> selectedLocationsInCategory[0].stateDescription
            allLocationsInCategory != null && selectedLocationsInCategory.size == allLocationsInCategory.size -> "All $selectedCategory"
            selectedLocationsInCategory.size - 1 > 1 -> "${selectedLocationsInCategory[0].stateDescription} and ${selectedLocationsInCategory.size - 1} others"
            else -> "${selectedLocationsInCategory[0].stateDescription} and ${selectedLocationsInCategory.size - 1} other"
        }

        // Only the main location whose name equals the category gets the text, and reassigning the
        // value notifies observers.
        mainLocations.value
            ?.forEach { if (it.name == selectedCategory) it.subtitle = subTitle }
        mainLocations.value = mainLocations.value
    }


    fun getSelectionSummary(): LiveData<String> = selectionSummaryLiveData

    fun getVisibleLocations(): LiveData<ArrayList<Location>> = visibleLocationsLiveData

    /**
     * The new list holds the same Location objects, so flag changes made through visible entries
     * also show in allLocations.
     */
    fun filterVisibleLocations(category: String) {
        visibleLocations.value = allLocations.value
            ?.filter { it.category == category }
            ?.toCollection(ArrayList())
    }

    fun getCategoryEvent(): LiveData<Event<String>> = categoryEventLiveData

    @SuppressLint("CheckResult")
    fun loadLocations() {
        // Loads only while allLocations is empty and sets the idle state first; a failure sets the
        // error state.
        if (allLocations.value?.isEmpty() == true) {
            loadState.value = LocationState.LocationStateIdle
            getLocationFilterUseCase.getLocations()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ locationMap ->
                        buildMainLocations(locationMap)
                        // Main rows are built before the locations are added, and both run on the
                        // main thread because they set LiveData values directly.
                        addLocationsByCategory(locationMap)
                    }, {
                        loadState.value = LocationState.LocationStateError(it)
                    }
                )
        }
    }
}
