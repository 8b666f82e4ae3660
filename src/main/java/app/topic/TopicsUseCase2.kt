/*
 * Injectable holder of a topic repository and schedulers that defines no methods.
 */
package app.topic

import app.schedulers.Schedulers
import app.domain.repository.TopicRepository
import javax.inject.Inject

class TopicsUseCase2 @Inject constructor(private val topicsRepository: TopicRepository, private val schedulers: Schedulers) {

}
