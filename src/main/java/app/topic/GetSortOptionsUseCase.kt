package app.topic

import app.domain.repository.NewsFeedRepository
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import javax.inject.Inject

/**
 * The sort fields of the all-filters screen, DATE first and preset (NewsFeedRepository.getSortOptions).
 */
class GetSortOptionsUseCase @Inject constructor(
    private val newsFeedRepository: NewsFeedRepository
) {
    fun getSortOptions(): ArrayList<SortOption> = newsFeedRepository.getSortOptions().toCollection(ArrayList())
}
