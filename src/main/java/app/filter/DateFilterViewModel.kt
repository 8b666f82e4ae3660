/*
 * Holds the date filter screen's state. It keeps the date filter items that SelectFilterUseCase
 * returns for the time filter option, the selected item, a display label, an event that asks for a
 * custom range, and a start/end date map. A selection goes through applySelection, which marks one
 * item by name and republishes the list. The label does not follow the selection on its own:
 * updateSelectedLabel has to be called after the selection changes.
 */
package app.filter

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.topic.SelectFilterUseCase
import app.util.Event
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import java.util.Date
import javax.inject.Inject

class DateFilterViewModel @Inject constructor(
    private val getDateFiltersUseCase: SelectFilterUseCase,
    private val resourcesManager: Resources
) : ViewModel() {

    private val filterItemsData = MutableLiveData<ArrayList<FilterItem>>()
    val filterItems: LiveData<ArrayList<FilterItem>> = filterItemsData

    private val selectedItemData = MutableLiveData<FilterItem?>()
    val selectedItem: LiveData<FilterItem?> = selectedItemData

    private val selectedLabelData = MutableLiveData<String>()
    val selectedLabel: LiveData<String> = selectedLabelData

    /**
     * Set only when the item named FILTER_ITEM_CUSTOM_DATE_RANGE is applied, and it carries the
     * time filter option.
     */
    private val customRangeEventData = MutableLiveData<Event<FilterOption>>()
    val customRangeEvent: LiveData<Event<FilterOption>> = customRangeEventData

    /**
     * Holds two entries keyed by START_KEY and END_KEY, which callers reach through startKey and
     * endKey.
     */
    private val dateRangeData = MutableLiveData<Map<String, Date>>()
    val dateRange: LiveData<Map<String, Date>> = dateRangeData

    private val timeFilter = FilterOption.FEED_SCREEN_FILTER_TIME_DATE

    init {
        // The LiveData has just been created with no value, so this branch runs on construction.
        // The preselected item is the first item the use case already flags as selected, and it
        // stays null when none is flagged.
        if (filterItems.value == null) {
            val selected =
                getDateFiltersUseCase.selectFilter(timeFilter).filter { it.isSelected }
            filterItemsData.value = getDateFiltersUseCase.selectFilter(timeFilter)
            if (selected.isNotEmpty())
                selectedItemData.value = selected[0]
        }
    }


    /**
     * applySelection does the marking and, for the custom date range item, also fires
     * customRangeEvent.
     */
    fun selectItem(item: FilterItem) {
        applySelection(item)
        selectedItemData.value = item
    }


    /**
     * The flags are cleared in place and the list is not reassigned, so filterItems observers are
     * not notified. The label stays as it is until updateSelectedLabel runs.
     */
    fun clearSelection() {
        selectedItemData.value = null
        filterItems.value?.forEach { it.isSelected = false }
    }

    fun updateSelectedLabel() {
        val item = selectedItem.value
        // The label is empty when nothing is selected or when the selected item has the same name
        // as the time filter's default item. Otherwise it is the item's displayName string
        // resource.
        selectedLabelData.value =
            if (item != null && item.name != timeFilter.getDefaultFilterItem().name)
                resourcesManager.getString(item.displayName)
            else
                ""
    }

    fun setDateRange(startDate: Date, endDate: Date) {
        // A new map is built on each call, so observers receive a fresh value every time.
        dateRangeData.value = mutableMapOf<String, Date>().apply {
            put(START_KEY, startDate)
            put(END_KEY, endDate)
        }
    }

    fun applySelection(selectedItem: FilterItem) {
        selectedItemData.value = selectedItem
        filterItems.value?.let { items ->
            items.forEach { it.isSelected = it.name == selectedItem.name }
            filterItemsData.value = items
        }
        if (selectedItem.name == "FILTER_ITEM_CUSTOM_DATE_RANGE") {
            customRangeEventData.value = Event(timeFilter)
        }
    }

    companion object {
        val startKey: String
            get() = START_KEY
        val endKey: String
            get() = END_KEY
        private const val START_KEY = "start"
        private const val END_KEY = "end"
    }

}
