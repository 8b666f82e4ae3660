/*
 * Declares an injectable class that holds a topic repository and schedulers and has no members.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import javax.inject.Inject

class TopicContactsProvider @Inject constructor(private val topicsRepository: TopicRepository, private val schedulers: Schedulers)
