/*
 * Holds the sort screen's state. It keeps the sort options from GetSortOptionsUseCase, the
 * selected option (starting at DATE), the selected order (starting at that option's default), the
 * orders built by TopicSortUseCase, and labels. loadSortOrders builds the orders only when the
 * list is empty, so loading orders for a newly chosen option needs clearSortOrders first.
 * selectedSortLabel follows the selected option automatically, while selectedSortOrderLabel
 * changes only when updateLabels runs.
 */
package app.filter

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.topic.GetSortOptionsUseCase
import app.topic.TopicSortUseCase
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import javax.inject.Inject

class SortFilterViewModel @Inject constructor(
    private val getSortOptionsUseCase: GetSortOptionsUseCase,
    private val getSortOrderUserCase: TopicSortUseCase,
    private val resourcesManager: Resources
) : ViewModel() {

    private val sortOptionsData = MutableLiveData<ArrayList<SortOption>>()
    val sortOptions: LiveData<ArrayList<SortOption>> = sortOptionsData

    private val selectedSortOptionData = MutableLiveData(SortOption.DATE)
    val selectedSortOption: LiveData<SortOption> = selectedSortOptionData

    /**
     * Computed once at construction from the default order of the initial DATE option.
     */
    private val selectedSortOrderData =
        MutableLiveData<SortOption.SortOrder?>(selectedSortOption.value?.getDefault())
    val selectedSortOrder: LiveData<SortOption.SortOrder?> = selectedSortOrderData

    private val sortOrdersData = MutableLiveData<ArrayList<SortOption.SortOrder>>()
    val sortOrders: MutableLiveData<ArrayList<SortOption.SortOrder>> = sortOrdersData

    private val selectedSortLabelData = MutableLiveData<String>()
    /**
     * Recomputed through Transformations.map each time selectedSortOption changes, and only while
     * it has an active observer.
     */
    val selectedSortLabel: LiveData<String> =
        Transformations.map(selectedSortOption) { formatSortOption(it) }

    private val selectedSortOrderLabelData = MutableLiveData<String?>()
    val selectedSortOrderLabel: LiveData<String?> = selectedSortOrderLabelData

    init {
        sortOptionsData.value = getSortOptionsUseCase.getSortOptions()
    }

    fun clearSortOrders() {
        // The list is emptied in place and then set again so observers are notified. The selected
        // order goes back to the current option's default.
        sortOrders.value?.clear()
        sortOrders.value?.let { sortOrdersData.value = it }
        selectedSortOrderData.value = selectedSortOption.value?.getDefault()
    }

    fun updateLabels() {
        val sortOption = selectedSortOptionData.value
        if (sortOption != null) {
            selectedSortLabelData.value = sortOption.getDisplayName(resourcesManager)
            val order = selectedSortOrderData.value
            // The order label is null when no order is selected.
            selectedSortOrderLabelData.value =
                order?.getResourceDisplayName(resourcesManager, sortOption)
        } else {
            selectedSortLabelData.value = ""
            selectedSortOrderLabelData.value = ""
        }
    }

    fun loadSortOrders() {
        if (sortOrders.value.isNullOrEmpty()) {
            // The selected option cannot be null here, because it starts as DATE and
            // selectSortOption sets it only to non-null values.
            sortOrdersData.value = getSortOrderUserCase.buildSortOrder(selectedSortOptionData.value!!)
        }
    }

    fun selectSortOption(sortOption: SortOption) {
        selectedSortOptionData.value = sortOption
        // For example, with DATE selected and RELEVANCE chosen, DATE's flag is cleared and
        // RELEVANCE's is set. The same option objects are mutated, but they are collected into a
        // new ArrayList so observers get a new list instance.
        sortOptionsData.value
            ?.toList()
            ?.map { sort ->
                if (sort.isSelected)
                    sort.isSelected = false
                if (sort.name == sortOption.name)
                    sort.isSelected = true
                sort
            }
            ?.toCollection(ArrayList())
            ?.let { sortOptionsData.value = it }
    }

    fun selectSortOrder(sortOrder: SortOption.SortOrder) {
        selectedSortOrderData.value = sortOrder
        // Exactly the order whose name matches is flagged. The same list is then set again to
        // notify observers.
        sortOrders.value?.forEach { it.isSelected2 = (it.name == sortOrder.name) }
        sortOrders.value?.let { sortOrdersData.value = it }
    }

    private fun formatSortOption(sortOption: SortOption): String = sortOption.getDisplayName(resourcesManager)

}
