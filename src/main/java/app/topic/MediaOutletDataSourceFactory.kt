package app.topic

import androidx.lifecycle.y_2
import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.MediaOutlet

/**
 * Each call to b() creates a new source with the same query and selected outlets.
 */
class MediaOutletDataSourceFactory(
    private val type: String,
    private val searchText: String,
    private val topicsRepository: TopicRepository,
    private val eventBus: RxEventBus,
    private val schedulers: Schedulers,
    private val selectedMediaOutlets: List<MediaOutlet>
) : u0.f_2.c_2<Int, MediaOutlet>() {
    val dataSource = y_2<MediaOutletDataSource>()

    override fun b(): u0.f_2<Int, MediaOutlet> {
        val source = MediaOutletDataSource(
            type,
            searchText,
            topicsRepository,
            schedulers.executor(),
            eventBus,
            selectedMediaOutlets
        )
        // The newest source is placed in dataSource, replacing any earlier one.
        dataSource.l(source)
        return source
    }
}
