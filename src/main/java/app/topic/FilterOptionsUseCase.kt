/*
 * Returns a filter option's items as a new ArrayList, leaving each item's selection state as it
 * is.
 */
package app.topic

import app.domain.repository.TopicRepository
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import javax.inject.Inject

class FilterOptionsUseCase @Inject constructor(
    private val topicsRepository: TopicRepository
) {
    fun getFilterOptions(filterOption: FilterOption): ArrayList<FilterItem> {
        // toCollection copies references into a fresh list, so changing the list leaves the
        // option's collection alone, but the FilterItem objects are shared.
        val filteredItems =  filterOption.getFilterItems().toCollection(ArrayList())
        return filteredItems
    }

}
