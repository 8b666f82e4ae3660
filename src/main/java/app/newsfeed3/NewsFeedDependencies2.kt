/*
 * Holds a Schedulers and a NewsFeedRepository supplied by injection; it declares no methods that
 * use them.
 */
package app.newsfeed3

import app.domain.repository.NewsFeedRepository
import app.schedulers.Schedulers
import javax.inject.Inject

class NewsFeedDependencies2 @Inject constructor(
    private val schedulers: Schedulers,
    private val newsFeedRepository: NewsFeedRepository
)
