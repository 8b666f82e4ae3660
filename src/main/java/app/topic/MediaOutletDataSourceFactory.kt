/*
 * Builds MediaOutletDataSource instances for the paging library, each using the scheduler's
 * executor for retries. It hands each new source to paging and posts it to dataSource, so
 * observers reach the newest source's load states, retry and reset.
 */
package app.topic

import androidx.lifecycle.MutableLiveData
import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import app.util.RxEventBus
import androidx.paging.DataSource
import com.dalvitor.mediaportal.domain.models.MediaOutlet

/**
 * Each call to create() creates a new source with the same query and selected outlets.
 */
class MediaOutletDataSourceFactory(
    private val type: String,
    private val searchText: String,
    private val topicsRepository: TopicRepository,
    private val eventBus: RxEventBus,
    private val schedulers: Schedulers,
    private val selectedMediaOutlets: List<MediaOutlet>
) : DataSource.Factory<Int, MediaOutlet>() {
    val dataSource = MutableLiveData<MediaOutletDataSource>()

    override fun create(): DataSource<Int, MediaOutlet> {
        val source = MediaOutletDataSource(
            type,
            searchText,
            topicsRepository,
            schedulers.executor(),
            eventBus,
            selectedMediaOutlets
        )
        // postValue delivers the source to observers later, so observers may receive it only after
        // paging has started loading from it.
        dataSource.postValue(source)
        return source
    }
}
