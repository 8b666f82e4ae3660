/*
 * A @Singleton-scoped loader that returns the repository's previous-activity Single as is, with no
 * scheduler applied, so callers choose where it subscribes.
 */
package app.topic

import app.domain.repository.TopicRepository
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PreviousActivityLoader @Inject constructor(
    private val topicsRepository: TopicRepository
) {

    fun loadPreviousActivity(): Single<PreviousActivity> = topicsRepository.getPreviousActivity()
}
