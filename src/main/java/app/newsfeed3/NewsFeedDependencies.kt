/*
 * Injectable holder for a Schedulers instance and a NewsFeedRepository, which the class itself
 * never uses.
 */
package app.newsfeed3

import app.schedulers.Schedulers
import app.domain.repository.NewsFeedRepository

import javax.inject.Inject

class NewsFeedDependencies @Inject constructor(
    private val schedulers: Schedulers,
    private val newsFeedRepository: NewsFeedRepository
) {}
