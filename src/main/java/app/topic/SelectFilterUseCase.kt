/*
 * Builds the item list for a filter option with only the option's default item marked selected.
 */
package app.topic

import app.domain.repository.TopicRepository
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import javax.inject.Inject

class SelectFilterUseCase @Inject constructor(
    private val topicsRepository: TopicRepository
) {
    fun selectFilter(filterOption: FilterOption): ArrayList<FilterItem> {
        val filteredItems =  filterOption.getFilterItems().toCollection(ArrayList())
        filteredItems.forEach {
            // Matching is by name: if the default is named "All", every item named "All" becomes
            // true and all others false, changing the shared FilterItem objects too.
            it.isSelected =
                it.name.equals( filterOption.getDefaultFilterItem().name)
        }
        return filteredItems
    }

}
