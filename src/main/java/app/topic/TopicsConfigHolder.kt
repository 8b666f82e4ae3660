/*
 * Declares an injectable class that keeps a repository and schedulers in private fields and
 * exposes no members.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import javax.inject.Inject

class TopicsConfigHolder @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
)
