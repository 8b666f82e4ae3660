/*
 * Holds the state of a filter list: the FilterItem rows for the current screen, the chosen subset,
 * a title summarizing that choice, and the screen key that picks which FilterOption to load.
 * setScreen then loadFilterItems fills items from the use case. toggleFilterItem and
 * updateSelection flip isSelected on the shared FilterItem objects and keep selectedList in step,
 * treating the screen's default item as a select-all entry kept at index 0. updateTitle reads
 * selectedList and the item count, so it reflects only changes made before it runs.
 */
package app.filter.ui

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.domain.repository.TopicRepository
import app.topic.FilterOptionsUseCase
import app.util.Event
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import javax.inject.Inject

class FilterViewModel @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val getFilterOptionItemsUseCase: FilterOptionsUseCase,
    private val resource: Resources
) : ViewModel() {

    private val mutableItems = MutableLiveData<Event<ArrayList<FilterItem>>>()
    val items: LiveData<Event<ArrayList<FilterItem>>> = mutableItems

    private val mutableTitle = MutableLiveData<String>()
    val title: LiveData<String> = mutableTitle

    /**
     * Starts empty and is changed in place by add, remove and clear, so the methods then reassign
     * the value to notify observers.
     */
    private val mutableSelectedList = MutableLiveData(arrayListOf<FilterItem>())
    val selectedList: LiveData<ArrayList<FilterItem>> = mutableSelectedList

    private var filterScreen: FilterOption = FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE

    private val mutableScreen = MutableLiveData<String>()
    val screen: LiveData<String> = mutableScreen

    private val mutablePending = MutableLiveData<Event<ArrayList<FilterItem>>>()

    val pending: LiveData<Event<ArrayList<FilterItem>>> = mutablePending


    fun toggleFilterItem(filterItem: FilterItem) {
        // True when at least one item is still unselected, and null when no items are loaded.
        val hasAllItemSelected = items?.value?.peekContent()?.any { !it.isSelected }

        // Tapping the default entry ticks every item when any was unticked, and otherwise unticks
        // all of them; for example, 4 items with one unticked become 4 ticked.
        if (filterScreen.getDefaultFilterItem().name == filterItem.name) {
            if (hasAllItemSelected != null) {
                if (hasAllItemSelected) {
                    mutableSelectedList.value = items?.value?.peekContent()?.toCollection(arrayListOf())
                } else
                    mutableSelectedList.value = arrayListOf()
            }

            items?.value?.peekContent()?.forEach { item -> item.isSelected = hasAllItemSelected!! }
        } else {
            if (!filterItem.isSelected) {
                mutableSelectedList.value?.add(filterItem)
                val lastOne =
                    mutableSelectedList.value?.let { it.size == items.value!!.peekContent()!!.size - 1 } ?: false
                items?.value?.peekContent()
                    ?.forEachIndexed { index: Int, item: FilterItem ->
                        if (lastOne) {
                            when (index) {
                                0 -> item.isSelected = true//isSelected for AllMedia chip
                                else -> if (item.name == filterItem.name) {
                                    item.isSelected = !item.isSelected
                                }
                            }
                        } else {
                            if (item.name == filterItem.name) {
                                item.isSelected = !item.isSelected
                            }
                        }
                    }
            } else {
                mutableSelectedList.value?.remove(filterItem)

                val isAllItemsSelected: Boolean =
                    selectedList?.value?.size!! < items.value!!.peekContent()!!.size
                items?.value?.peekContent()
                    ?.forEachIndexed { index: Int, item: FilterItem ->
                        if (isAllItemsSelected) {
                            when (index) {
                                0 -> item.isSelected = false//unselect for AllMedia chip
                                else -> if (item.name == filterItem.name)
                                    item.isSelected = !item.isSelected
                            }
                        } else {
                            if (item.name == filterItem.name)
                                item.isSelected = !item.isSelected
                        }
                    }
            }
        }

       // Default entries are dropped, so selectedList counts only the non-default choices.
       mutableSelectedList.value?.removeIf { DefaultFilterPredicate(it)}

       // Wraps a copy of the list in a new Event, so observers get a fresh emission.
       mutableItems.value = Event(items?.value?.peekContent()!!.toCollection(arrayListOf()))
        // Self-assignment notifies selectedList observers of the in-place add or remove.
        mutableSelectedList.value = mutableSelectedList.value

    }

    fun updateSelection(selectedList: ArrayList<FilterItem>) {
        val isAllMediaAreaSelected =
            selectedList.any { it.name == "FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS" || it.name == "FILTER_ITEM_ALL_MEDIA_TYPE" }

        // A selection holding an "all media" entry leaves the current state unchanged
        if (isAllMediaAreaSelected) return

        //Load the items first if there are none yet
        if (items?.value?.peekContent().isNullOrEmpty()) loadFilterItems()

        //Apply the given selection to the items
        items?.value?.peekContent()?.forEach { filterItem ->
            if ((items.value?.peekContent()!!.size - 1) == selectedList.size) {
                // When the selection holds all but one item, for example 4 of 5, every item
                // including the default is ticked; the check repeats for each item.
                items.value?.peekContent()?.forEach { it.isSelected = true }
            } else {
                filterItem.isSelected = selectedList.any { it.name == filterItem.name }
            }
        }
        // Keeps the caller's list object, so later toggles add to and remove from it.
        mutableSelectedList.value = selectedList
        // Re-posts the existing Event instance rather than wrapping a new one.
        mutableItems.value = items.value
    }

    fun clearSelection() {
        // clear returns Unit, so the let runs whenever the list exists and reassigns it for
        // observers.
        selectedList.value?.clear()?.let { mutableSelectedList.value = selectedList.value }
        items?.value?.peekContent()?.forEach { it.isSelected = false }
    }

    fun loadFilterItems() {
        // setScreen must run first; a null or unmatched screen key keeps the previously chosen
        // filterScreen, which starts as FEED_SCREEN_FILTER_MEDIA_TYPE.
        when (screen.value) {
            "TOPIC_FEED_SCREEN" -> filterScreen =
                FilterOption.FEED_FILTER_MEDIA_TYPE
            "FEED_SCREEN" -> filterScreen =
                FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE
            "FIND_SCREEN" -> filterScreen =
                FilterOption.FILTER_MEDIA_TYPE
        }
        mutableItems.value= Event(getFilterOptionItemsUseCase.getFilterOptions(filterScreen))
    }

    fun updateTitle() {
        if (selectedList?.value?.isNotEmpty() == true) {
            val selectedListWithSize = selectedList.value?.size!!
            val items = items?.value?.peekContent()

            if (selectedListWithSize == 1 && selectedList.value!![0].name == "FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS") {
                mutableTitle.value = ""
            } else if (selectedList?.value!![0].name == "FILTER_ITEM_ALL_MEDIA_TYPE" || selectedList.value!![0].name == "FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT") {
                mutableTitle.value = ""
            } else if ((selectedListWithSize == (items?.size!! - 1))) {
                mutableTitle.value = "All Media Types"
            } else {
                // Otherwise the plural resource is chosen and formatted by the selected count.
                mutableTitle.value = resource.getQuantityString(
                    R.plurals.media_type_subtitle,
                    selectedListWithSize,
                    selectedListWithSize
                )
            }
        } else mutableTitle.value = ""
    }

    fun setScreen(filterScreen: String) {
        mutableScreen.value = filterScreen
    }

    fun setPending(pending: ArrayList<FilterItem>) {
        mutablePending.value = Event(pending)
    }
}
