package app.topic

import app.domain.repository.TopicRepository
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import io.reactivex.u_2
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PreviousActivityLoader @Inject constructor(
    private val topicsRepository: TopicRepository
) {

    /**
     * Hands back the repository's previousActivity stream as is, with no scheduler applied here.
     */
    fun loadPreviousActivity(): u_2<PreviousActivity> = topicsRepository.previousActivity
}
