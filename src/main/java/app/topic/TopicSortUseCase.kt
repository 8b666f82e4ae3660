/*
 * Returns a sort option's orders with only the default one marked selected, as a new ArrayList.
 */
package app.topic

import app.domain.repository.TopicRepository
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import javax.inject.Inject

class TopicSortUseCase @Inject constructor(
    topicsRepository: TopicRepository
) {

    fun buildSortOrder(sortOption: SortOption): ArrayList<SortOption.SortOrder> {
        val sortOrder = sortOption.getSortOrder()
        sortOrder.forEach {
            // Matched by name, so an order named like the default gets isSelected2 true and all
            // others false; the original objects are changed.
            it.isSelected2 = it.name.equals(sortOption.getDefault().name)
        }
        return sortOrder.toCollection(ArrayList())
    }
}
