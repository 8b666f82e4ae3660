/*
 * Pages search results of a saved search into a PageKeyedDataSource whose keys are item offsets,
 * or serves a single notification item when one was given. loadInitial and loadAfter each turn one
 * repository result into a Loading state followed by End, Success or Error. They mark items whose
 * ids are in the local report store as saved, then feed the paging callback. Progress is published
 * through initialState, pagingState and totalCount. A failed load stores itself so retry can run
 * it again on retryExecutor, and reset cancels pending loads and restarts the offset.
 */
package app.newsfeed3

import androidx.lifecycle.MutableLiveData
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.feed3.ListState
import app.feed3.SwipeState
import app.schedulers.Schedulers
import app.util.RxEventBus
import app.util.applySingleSchedulers
import app.util.subscribeSingle
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import io.reactivex.Observable
import java.util.concurrent.Executor
import androidx.paging.PageKeyedDataSource

class NewsFeedDataSource(
    private val savedSearchId: String, private val notificationNewsFeed: NewsFeed?,
    private val repository: NewsFeedRepository,
    private val reportRepository: ReportLocalRepository,
    private val retryExecutor: Executor,
    private val eventBus: RxEventBus,
    private val filterItemSelected: FilterItemSelected?,
    private val schedulers: Schedulers,
    private val storageRepository: UserSessionStore
) : PageKeyedDataSource<Int, NewsFeed>() {

    /**
     * Holds the search subscriptions so reset can cancel loads still in flight; a cancelled load
     * never calls its paging callback.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Number of items delivered so far, used as the next page key; for example, pages of 20 and 15
     * items make the next key 35.
     */
    private var loadedCount: Int = 0
    val initialState = MutableLiveData<ListState>()
    val pagingState = MutableLiveData<ListState>()
    var totalCount = MutableLiveData<String>()
        private set

    private var savedItemIds: List<String> = emptyList()

    // Re-runs the load that last failed
    private var retryAction: (() -> Any?)? = null

    /**
     * Does not clear retryAction, so a failure recorded before the reset can still be rerun by
     * retry.
     */
    fun reset() {
        disposables.clear()
        loadedCount = 0
    }

    fun retry() {
        val prevRetry = retryAction
        // Cleared before running, so two quick retry calls rerun the failed load only once.
        retryAction = null
        prevRetry?.let { c -> retryExecutor.execute { c() } }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {
        // The notification item was already served by loadInitial, so later pages are empty and
        // paging stops.
        if (notificationNewsFeed != null) {
            callback.onResult(emptyList(), loadedCount)
        } else {
            // Saved ids are fetched first, and the search starts only once they arrive.
            reportRepository.getMediaItemIds().applySingleSchedulers(schedulers).subscribeSingle({ idsList ->
                disposables.add(
                    repository.searchSavedSearch(
                        params.key,
                        savedSearchId,
                        filterItemSelected,
                        storageRepository.getProvider()
                    ).flatMap { item ->
                        if (item.list.isEmpty()) Observable.just<ListState>(ListState.End)
                        else Observable.just<ListState>(ListState.Success(item.list, item.totalCount))
                    }.doOnError {
                        timber.log.Timber.e(it)
                    }.onErrorReturn {
                        // The error becomes an Error state instead of ending the stream, after the
                        // failure is also posted to the event bus.
                        val exception = it as Exception
                        eventBus.postEvent(SwipeState.ErrorState(exception))
                        ListState.Error(exception)
                    }.startWith(
                        ListState.Loading
                    ).subscribe({
                        if (it is ListState.Success) {
                            if (idsList.isNotEmpty()) {
                                it.data.forEach { item ->
                                    if (idsList.contains(item.mediaItemId)) item.isDatabaseSaved =
                                        true
                                }
                            }
                            // The offset advances before the callback, so the key handed back
                            // points past this page.
                            loadedCount += it.data.size
                            it.totalItemCount?.let {
                                totalCount.postValue(it)
                            }
                            callback.onResult(it.data, loadedCount)
                        } else if (it is ListState.End) {
                            callback.onResult(emptyList(), loadedCount)
                        } else if (it is ListState.Error) {
                            // No callback is made here; it stays pending until retry reruns this
                            // load with the same params and callback.
                            retryAction = {
                                loadAfter(params, callback)
                            }
                        }
                        // Posted for every state, Loading included.
                        pagingState.postValue(it)
                    }, { e ->
                        timber.log.Timber.e(e)
                    })
                )
            })
        }
    }

    /**
     * Never reached, since loadInitial always passes a null previous key.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {

    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, NewsFeed>) {
        if (notificationNewsFeed != null) {
            // The next key is loadedCount, 0 after construction or reset, and loadAfter returns
            // nothing for it.
            callback.onResult(listOf(notificationNewsFeed), null, loadedCount)
        } else {
            // Always starts from 0; like k, items here are checked against stored ids. They are
            // read on this paging thread, so the first page is still delivered within loadInitial.
            val idsList = reportRepository.getMediaItemIds().onErrorReturnItem(emptyList()).blockingGet()
            disposables.add(repository.searchSavedSearch(
                0,
                savedSearchId,
                filterItemSelected,
                storageRepository.getProvider()
            ).flatMap { item ->
                if (item.list.isEmpty()) Observable.just<ListState>(ListState.End)
                else Observable.just<ListState>(ListState.Success(item.list, item.totalCount))
            }.doOnError {
                timber.log.Timber.e(it)
            }.onErrorReturn {
                val exception = it as Exception
                eventBus.postEvent(SwipeState.ErrorState(exception))
                ListState.Error(exception)
            }.startWith(
                ListState.Loading
            ).subscribe({
                if (it is ListState.Success) {
                    it.data.forEach { item ->
                        if (idsList.contains(item.mediaItemId)) item.isDatabaseSaved = true
                    }
                    loadedCount += it.data.size
                    it.totalItemCount?.let {
                        totalCount.postValue(it)
                    }
                    callback.onResult(it.data, null, loadedCount)
                } else if (it is ListState.End) {
                    // An empty first page sets the total to "0", which loadAfter never does.
                    totalCount.postValue(0.toString())
                    callback.onResult(emptyList(), null, loadedCount)
                } else if (it is ListState.Error) {
                    retryAction = {
                        loadInitial(params, callback)
                    }
                }
                initialState.postValue(it)
            }, {
                timber.log.Timber.e(it)
            }))
        }
    }
}
