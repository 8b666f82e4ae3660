/*
 * Declares a @Singleton injectable holder for Schedulers and TopicRepository in private fields,
 * shared once per component, with no members exposed.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TopicsRepositoryHolder @Inject constructor(
    private val schedulers: Schedulers,
    private val topicsRepository: TopicRepository
)
