/*
 * Builds a new NewsFeedDataSource each time the Paging library asks for one, such as after an
 * invalidation. It passes through the saved search, the optional notification item, the
 * repositories and the filter. Each new source is posted to dataSourceLiveData, so observers can
 * reach its state LiveData and call retry or reset on the current instance.
 */
package app.newsfeed3

import androidx.lifecycle.MutableLiveData
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import androidx.paging.DataSource

class NewsFeedDataSourceFactory(
    private val savedSearchID: String, private val notificationNewsFeed: NewsFeed?,
    private val newsFeedRepository: NewsFeedRepository,
    private var reportRepository: ReportLocalRepository,
    private val eventBus: RxEventBus,
    private val schedulers: Schedulers,
    private val filterItemSelected: FilterItemSelected?,
    private val storageRepository: UserSessionStore
) : DataSource.Factory<Int, NewsFeed>() {

    val dataSourceLiveData = MutableLiveData<NewsFeedDataSource>()

    override fun create(): DataSource<Int, NewsFeed> {
        val dataSource =
            NewsFeedDataSource(
                savedSearchID, notificationNewsFeed,
                newsFeedRepository, reportRepository, schedulers.executor(), eventBus,
                filterItemSelected, schedulers, storageRepository
            )
        // postValue is used because create may be called off the main thread.
        dataSourceLiveData.postValue(dataSource)
        return dataSource
    }
}
