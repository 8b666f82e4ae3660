/*
 * Builds a new NewsFeedDataSource on each create call, which the paging library makes for a new
 * list or after the previous source is invalidated. Each source is published through
 * dataSourceLiveData so observers follow the source now in use, and the executor passed in becomes
 * that source's retry executor.
 */
package app.newsfeed2

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.NewsFeed
import java.util.concurrent.Executor

class NewsFeedDataSourceFactory(private val newsFeedRepository: NewsFeedRepository,
                                private val reportRepository: ReportLocalRepository,
                                private val storageRepository: UserSessionStore,
                                private val networkExecutor: Executor,
                                private val eventBus: RxEventBus,
                                private val schedulers: Schedulers) : DataSource.Factory<Int, NewsFeed>() {

    val dataSourceLiveData = MutableLiveData<NewsFeedDataSource>()



    override fun create(): DataSource<Int, NewsFeed> {
        val dataSource = NewsFeedDataSource(newsFeedRepository, reportRepository, storageRepository,networkExecutor, eventBus, schedulers)

        // postValue delivers the value on the main thread later, so reading
        // dataSourceLiveData.value right after create can still return the previous source.
        dataSourceLiveData.postValue(dataSource)

        return dataSource
    }
}
