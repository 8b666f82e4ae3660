/*
 * Singleton-scoped injectable holder for a Schedulers instance and a NewsFeedRepository; nothing
 * in the class body reads either one.
 */
package app.newsfeed3

import app.schedulers.Schedulers
import app.domain.repository.NewsFeedRepository

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewsFeedDetailsDependencies @Inject constructor(
        private val schedulers: Schedulers,
        private val newsFeedDetailsRepository: NewsFeedRepository
) {}
