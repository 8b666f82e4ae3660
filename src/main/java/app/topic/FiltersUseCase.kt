/*
 * Returns the filter list models from the repository synchronously on the calling thread; as a
 * @Singleton, one instance is shared per injecting component.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import app.topiccreate.TopicCreateViewModel
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FiltersUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {
    fun getFilters(): List<TopicCreateViewModel.FilterListModel> {
        return topicsRepository.getFilters()
    }
}
