/*
 * Paging factory that builds NewsFeedDataSource instances from a fixed list of topics, optional
 * filter, sort and search inputs, repositories and schedulers. Every create() call makes a fresh
 * source from the same constructor inputs and posts it to sourceLiveData, so observers can reach
 * the source currently in use. Because all query inputs are fixed at construction, a different
 * filter, sort or search text needs a new factory.
 */
package app.topic

import androidx.lifecycle.MutableLiveData
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import androidx.paging.DataSource

class TopicFeedFactory(
        private val topics: List<Topic>,
        private val topicsRepository: TopicRepository,
        private var reportRepository: ReportLocalRepository,
        private val eventBus: RxEventBus,
        private val schedulers: Schedulers,
        private val filterItemSelected: FilterItemSelected?,
        private val storageRepository: UserSessionStore,
        private val filterSource: FilterScreen,
        private val searchText: String?,
        private val sortOptionSelected: SortSelection?
) : DataSource.Factory<Int, NewsFeed>() {

    /**
     * Holds the most recent source made by create(), so observers can reach the source now in use.
     */
    val sourceLiveData = MutableLiveData<NewsFeedDataSource>()

    /**
     * The paging library calls create() again after a source is invalidated. The executor from
     * schedulers.executor() is passed separately from the schedulers object itself.
     */
    override fun create(): DataSource<Int, NewsFeed> {
        val source = NewsFeedDataSource(
            topics,
            topicsRepository,
            reportRepository,
            schedulers.executor(),
            eventBus,
            filterItemSelected,
            schedulers,
            storageRepository,
            filterSource,
            searchText,
            sortOptionSelected
        )
        // Publish the newly created source to its observers
        sourceLiveData.postValue(source)
        // The source is returned at once, but postValue delivers later on the main thread.
        // Observers may see it after paging has started using it, and if create() runs twice in
        // quick succession only the last posted source may reach them.
        return source
    }
}
