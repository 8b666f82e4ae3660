/*
 * A paging DataSource.Factory that builds a new NewsFeedDataSource whenever the paging library
 * asks for one, such as after the current source is invalidated. Every source gets the same fixed
 * saved search id, start index, newsFeedIds, filter and sort. Each new source is published through
 * sourceLiveData, so observers can follow the current source's load states and call refresh or
 * retry on it.
 */
package app.newsfeed

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import java.util.concurrent.Executor

/**
 * Creates a new [NewsFeedDataSource] for each invocation of [create]
 *
 *  @param savedSearchID Unique key identifying the saved search to list
 */
class NewsFeedSourceFactory(
    private val savedSearchID: String,
    private val startIndex: Int,
    private val newsFeedIds: String,
    private val filterItemSelected: FilterItemSelected,
    private val selectedSort: SortSelection?,
    private val newsFeedRepository: NewsFeedRepository,
    private val reportRepository: ReportLocalRepository,
    private val storageRepository: UserSessionStore,
    private val networkExecutor: Executor,
    private val eventBus: RxEventBus,
    private val schedulers: Schedulers
) : DataSource.Factory<Int, NewsFeed>() {

    /**
     * Access to the lastly created data source for page state
     */
    val sourceLiveData = MutableLiveData<NewsFeedDataSource>()

    /**
     * Because every call passes the same arguments, a replaced source starts again from startIndex
     * with the same filter and sort.
     */
    override fun create(): DataSource<Int, NewsFeed> {
        val newsFeedDataSource = NewsFeedDataSource(
            savedSearchID,
            startIndex,
            newsFeedIds,
            filterItemSelected,
            selectedSort,
            newsFeedRepository,
            reportRepository,
            storageRepository,
            networkExecutor,
            eventBus,
            schedulers
        )
        // postValue hands the value to the main thread, so this is valid when create runs on a
        // background fetch thread. Observers see the new source slightly after it is returned, and
        // if creates follow quickly they may see only the latest one.
        sourceLiveData.postValue(newsFeedDataSource)
        return newsFeedDataSource
    }
}
