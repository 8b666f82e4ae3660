/*
 * Loads topics from the repository on the io scheduler and saves every emitted list back through
 * saveTopics before passing it on unchanged.
 */
package app.topic

import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.Topic
import io.reactivex.Observable
import javax.inject.Inject

class TopicsUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val schedulers: Schedulers
) {

    fun getTopics(): Observable<List<Topic>> {
        return topicsRepository.getTopics()
            .subscribeOn(schedulers.io())
            .map {
                // saveTopics runs on the emitting thread before subscribers see the list; if it
                // throws, the stream ends with that error.
                topicsRepository.saveTopics(it)
                it
            }
    }
}
