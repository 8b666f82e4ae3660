/*
 * Pages media outlets from TopicRepository for one type and search text, and drops every outlet
 * whose id matches one in selectedMediaOutlets. loadInitial fetches without a cursor, and
 * loadAfter sends the searchAfter cursor saved from the previous response. Both add to the shared
 * offset, which becomes the next page key. Each fetch emits LoadingState and then one result
 * state, posted to initialLoadState or afterLoadState. On error a retryAction is stored, and
 * retry() runs it on retryExecutor.
 */
package app.topic

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.domain.repository.TopicRepository
import state.LoadState
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import io.reactivex.Observable
import java.net.URLDecoder
import java.util.concurrent.Executor

class MediaOutletDataSource(
    private val type: String,
    private val searchText: String,
    private val topicsRepository: TopicRepository,
    private val retryExecutor: Executor,
    private val eventBus: RxEventBus,
    private var selectedMediaOutlets: List<MediaOutlet>
) : PageKeyedDataSource<Int, MediaOutlet>() {

    /**
     * Running count of outlets handed to callbacks after filtering; it is passed as the next page
     * key, while the actual request position comes from searchAfter.
     */
    private var offset = 0
    /**
     * URL-decoded cursor from the latest response; it stays null until a page with a cursor
     * arrives, so the first loadAfter may request with null.
     */
    private var searchAfter: String? = null

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Set only on ErrorState; it repeats the failed load with the same params and callback.
     */
    private var retryAction: (() -> Unit)? = null
    val afterLoadState = MutableLiveData<LoadState>()
    val initialLoadState = MutableLiveData<LoadState>()
    private var searchAfterState = MutableLiveData<String>()

    fun reset() {
        // Disposing pending subscriptions stops their callbacks and state posts from firing after
        // a reset.
        disposables.clear()
        offset = 0
    }

    fun retry() {
        // The action is taken and cleared before it runs, so a second retry() with no new failure
        // does nothing, and a failure of the retried load can store a fresh action.
        val prevRetry = retryAction
        retryAction = null
        prevRetry?.let {
            retryExecutor.execute {
                it()
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, MediaOutlet>
    ) {
        // Flags written inside flatMap and read by the subscriber for the same emission, which the
        // chain delivers in that order.
        var pageSkipped = false
        var lastPage = false
        val observableInitial = topicsRepository
            .getMediaOutlets(type, searchText, searchAfter)
            .flatMap {
                // Example: the server returns [a, b, c] and b is selected, so newList is [a, c]
                // and offset grows by 2.
                val newList = it.values.toMutableList()
                selectedMediaOutlets.forEach {
                    newList.removeAll { mediaOutlet -> mediaOutlet.id == it.id }
                }
                // A page left empty after the selected-outlet loop is treated as EmptyState; if the
                // server page had entries and a cursor, searchAfter moves on and the next page is loaded.
                if (newList.isEmpty()) {
                    val nextCursor = it.searchAfter
                    // Example: a server page holds only selected outlets and has a cursor, so the
                    // cursor is kept and pageSkipped makes the subscriber fetch again.
                    if (it.values.isNotEmpty() && nextCursor != null) {
                        searchAfter = URLDecoder.decode(nextCursor)
                        pageSkipped = true
                    }
                    Observable.just(LoadState.EmptyState)
                } else {
                    // A page without a next cursor is the last one.
                    lastPage = it.searchAfter == null
                    it.searchAfter?.let { next -> searchAfter = URLDecoder.decode(next) }
                    Observable.just(LoadState.SuccessState(newList))
                }
            }
            .doOnError { timber.log.Timber.e(it) }
            .onErrorReturn { LoadState.ErrorState(it as Exception) }
            .startWith(LoadState.LoadingState)

        disposables.add(
            observableInitial.subscribe({ loadState ->
                when (loadState) {
                    LoadState.LoadingState -> {}
                    is LoadState.SuccessState -> {
                        // Example: 20 outlets already delivered plus a page of 18 gives offset 38
                        // as the next key, or null if this was the last page.
                        offset += loadState.list.size
                        @Suppress("UNCHECKED_CAST")
                        callback.onResult(loadState.list as List<MediaOutlet>, if (lastPage) null else offset)
                    }
                    is LoadState.EmptyState -> {
                        if (pageSkipped) {
                            // Re-requests with the advanced cursor using the same callback, so the
                            // skipped page posts no state and that callback gets its result from a
                            // later page.
                            loadAfter(params, callback)
                            return@subscribe
                        }
                        // An empty page that could not be skipped still returns offset, not null,
                        // as the next key.
                        callback.onResult(emptyList(), offset)
                    }
                    is LoadState.ErrorState -> {
                        retryAction = {
                            loadAfter(params, callback)
                        }
                    }
                }
                // Every state, including LoadingState, reaches afterLoadState, except a skipped page.
                afterLoadState.postValue(loadState)
            }, { timber.log.Timber.e(it) })
        )
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, MediaOutlet>
    ) {
        // do nothing
    }

    /**
     * Requests the first page without a cursor; a non-empty result also sets searchAfter for the
     * first loadAfter.
     */
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, MediaOutlet>) {
        var lastPage = false
        val observableAfter = topicsRepository
            .getMediaOutlets(type, searchText)
            .flatMap {
                val newList = it.values.toMutableList()
                selectedMediaOutlets.forEach {
                    newList.removeAll { mediaOutlet -> mediaOutlet.id == it.id }
                }
                if (newList.isEmpty()) {
                    Observable.just(LoadState.EmptyState)
                } else {
                    // A missing cursor makes this page the last one.
                    val nextRequestId = it.searchAfter
                    lastPage = nextRequestId == null
                    nextRequestId?.let {
                        searchAfter = URLDecoder.decode(nextRequestId)
                    }
                    Observable.just(LoadState.SuccessState(newList))
                }
            }
            .doOnError { timber.log.Timber.e(it) }
            .onErrorReturn { LoadState.ErrorState(it as Exception) }
            .startWith(LoadState.LoadingState)

        disposables.add(
            observableAfter.subscribe({ loadState ->
                when (loadState) {
                    LoadState.LoadingState -> {}
                    is LoadState.SuccessState -> {
                        offset += loadState.list.size
                        @Suppress("UNCHECKED_CAST")
                        callback.onResult(loadState.list as List<MediaOutlet>, null, if (lastPage) null else offset)
                    }
                    is LoadState.EmptyState -> {
                        // An empty first page leaves searchAfter unchanged and gives offset, which
                        // is 0 unless an earlier load added to it, as the next key.
                        callback.onResult(emptyList(),null, offset)
                    }
                    is LoadState.ErrorState -> {
                        retryAction = {
                            loadInitial(params, callback)
                        }
                    }
                }
                // postValue can be called from the background thread the subscription runs on;
                // LoadingState is posted here too.
                initialLoadState.postValue(loadState)
            }, { timber.log.Timber.e(it) })
        )
    }
}
