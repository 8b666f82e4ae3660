/*
 * Loads the saved reports, joins their media item ids and prospect ids into comma-separated
 * strings, and fetches the matching news feed items from the repository as a single initial page.
 * The fetched items take the database fields of their reports, are ordered by descending database
 * id and are passed to the paging callback. Each ListState of the load, starting with Loading, is
 * posted to initialState. A failed load leaves a closure that retry reruns on the retry executor,
 * and reset disposes the running load and sets the item count back to zero.
 */
package app.newsfeed2

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.feed3.ListState
import app.feed3.OnSwipeAction
import app.schedulers.Schedulers
import app.util.RxEventBus
import app.util.applySingleSchedulers
import app.util.subscribeSingle
import timber.log.Timber
import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Collections
import java.util.concurrent.Executor

class NewsFeedDataSource(private val repository: NewsFeedRepository,
                         private val reportRepository: ReportLocalRepository,
                         private val storageRepository: UserSessionStore,
                         private val retryExecutor: Executor,
                         private val eventBus: RxEventBus,
                         private val schedulers: Schedulers) : PageKeyedDataSource<Int, NewsFeed>() {

    val networkState = MutableLiveData<ListState>()
    val initialState = MutableLiveData<ListState>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from the composite so reset can remove this specific load before clearing the
     * rest.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Running total of delivered items, passed on as the next page key; only reset sets it back to
     * zero.
     */
    private var totalLoaded = 0
    /**
     * Set only when a load ends in ListState.Error; retry takes it and clears it.
     */
    private var retryAction: (() -> Any)? = null

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {
        Timber.d("Report media item loadAfter")
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, NewsFeed>) {
        var mediaId =""
        var prospectId =""

        subscribeSingle(reportRepository.getAllReports().applySingleSchedulers(schedulers), { reportList ->


            for (report in reportList){
                // Every id gets a trailing comma, so reports with media item ids 4 and 7 give
                // "4,7,".
                mediaId = "$mediaId${report.mediaItemId},"
                prospectId = "$prospectId${report.prospectId},"
            }

            if (reportList.isNotEmpty()){
                loadDisposable = repository.getNewsFeedsByIds(mediaId,prospectId, storageRepository.getProvider())
                        .flatMap(EmptyCheckMapper)
                        .doOnError(Timber::e)
                        .onErrorReturn {
                            // The error is announced on the event bus and then emitted as a
                            // ListState.Error value, so the stream emits an Error state instead of
                            // ending with an error.
                            val error = it as Exception
                            eventBus.postEvent(OnSwipeAction.ErrorState(error))
                            ListState.Error(error)
                        }
                        .startWith(ListState.Loading)
                        .subscribe({
                            when (it) {
                                is ListState.Success -> {


                                    for (report in reportList) {
                                        for (feed in it.data){
                                            if (report.mediaItemId == feed.mediaItemId){
                                                feed.databaseSaved = true
                                                feed.dbId = report.id
                                                feed.copyRightRestricted = report.isCopyrightRestricted == 1
                                                feed.topicId = report.topicId
                                            }
                                        }
                                    }

                                    // Sorting comes after tagging because the order uses the dbId
                                    // just copied in: dbIds 3 and 9 compare as 9 - 3 = 6, so the
                                    // item with 9 comes first.
                                    Collections.sort(it.data, DbIdComparator)
                                    totalLoaded = totalLoaded+it.data.size!!
                                    callback.onResult(it.data, null, totalLoaded)


                                }
                                is ListState.End -> callback.onResult(emptyList(), null, totalLoaded)
                                is ListState.Error -> retryAction = { loadInitial(params, callback) }
                                else -> {}
                            }

                            // Posted for every state, so observers see Loading before the Success,
                            // End or Error that follows.
                            initialState.postValue(it)
                        }, ErrorLogger)
                        .also { compositeDisposable.add(it) }

            }else{
                // With no reports the repository is not called, the page is empty with no keys,
                // and nothing is posted to initialState.
                callback.onResult(emptyList(), null, null)


            }
        })

    }

    /**
     * Convert to [ListState.End] if the list is empty.
     */
    @VisibleForTesting
    private object EmptyCheckMapper : Function<List<NewsFeed>, ObservableSource<ListState>> {
        override fun apply(it: List<NewsFeed>): ObservableSource<ListState> =
                if (it.isEmpty()) Observable.just(ListState.End) else Observable.just(ListState.Success(it))
    }

    /**
     * Orders news feed items by descending database id.
     */
    @VisibleForTesting
    private object DbIdComparator : Comparator<NewsFeed> {
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {


            val rslt = o2.dbId - o1.dbId


            return rslt



        }
    }
    /**
     * Logs an error raised by the news feed stream.
     */
    @VisibleForTesting
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) = Timber.e(e)
    }

    fun retry() {
        val prevRetry = retryAction
        retryAction = null
        // The action is cleared before it runs, so repeated retry calls start at most one rerun
        // for each stored failure.
        prevRetry?.let { retryExecutor.execute { runRetry(it) } }
    }

    private fun runRetry(it: () -> Any) {
        it()
    }

    fun reset() {
        // Clearing disposes every subscription held, which stops a load still in flight.
        loadDisposable?.let { compositeDisposable.remove(it) }
        compositeDisposable.clear()
        totalLoaded = 0
    }

}
