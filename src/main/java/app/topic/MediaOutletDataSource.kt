package app.topic

import androidx.lifecycle.y_2
import app.domain.repository.TopicRepository
import app.state.LoadState
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import io.reactivex.Observable
import java.net.URLDecoder
import java.util.concurrent.Executor

/**
 * Pages media outlets for type and searchText. Entries matching a selected outlet by id are
 * compared away, and searchAfter is kept as the cursor between pages.
 */
class MediaOutletDataSource(
    private val type: String,
    private val searchText: String,
    private val topicsRepository: TopicRepository,
    private val retryExecutor: Executor,
    private val eventBus: RxEventBus,
    private var selectedMediaOutlets: List<MediaOutlet>
) : u0.x_2<Int, MediaOutlet>() {

    /**
     * This counts the items handed to callbacks so far and is passed on as the next key.
     */
    private var offset = 0
    private var searchAfter: String? = null

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    private var retryAction: (() -> Unit)? = null
    val afterLoadState = y_2<LoadState>()
    val initialLoadState = y_2<LoadState>()
    private var searchAfterState = y_2<String>()

    /**
     * Only the count restarts at zero; searchAfter keeps its last value.
     */
    fun reset() {
        disposables.e()
        offset = 0
    }

    fun retry() {
        // The action is cleared before it runs, so one failure is retried once; a retry that fails
        // again stores a fresh action.
        val prevRetry = retryAction
        retryAction = null
        prevRetry?.let {
            retryExecutor.execute {
                it()
            }
        }
    }

    override fun k(
        params: u0.x_2.d_2<Int>,
        callback: u0.x_2.a_2<Int, MediaOutlet>
    ) {
        val observableInitial = topicsRepository
            .getMediaOutlets(type, searchText, searchAfter)
            .flatMap {
                val newList = ne.q_2.H0(it.values)
                selectedMediaOutlets.forEach {
                    ne.q_2.C(newList) { mediaOutlet -> mediaOutlet.id == it.id }
                }
                // A page left empty after the selected-outlet loop is treated as EmptyState, and
                // searchAfter is left unchanged.
                if (newList.isEmpty()) {
                    Observable.just(LoadState.EmptyState)
                } else {
                    searchAfter = URLDecoder.decode(it.searchAfter)
                    Observable.just(LoadState.SuccessState(newList))
                }
            }
            .doOnError { timber.log.Timber.e(it) }
            .onErrorReturn { LoadState.ErrorState(it as Exception) }
            .startWith(LoadState.LoadingState)

        disposables.a(
            observableInitial.subscribe({ loadState ->
                when (loadState) {
                    is LoadState.SuccessState -> {
                        // The offset is advanced before the callback, so it points past the
                        // delivered items; a first page of 20 gives 20.
                        offset += loadState.items.size
                        callback.a(loadState.items, offset)
                    }
                    is LoadState.EmptyState -> {
                        callback.a(ne.q_2.i(), offset)
                    }
                    is LoadState.ErrorState -> {
                        // No callback is made on error. Retry repeats this load with the same
                        // params and callback.
                        retryAction = {
                            k(params, callback)
                        }
                    }
                }
                // Every state, including LoadingState, reaches initialLoadState.
                initialLoadState.l(loadState)
            }, { timber.log.Timber.e(it) })
        )
    }

    override fun m(
        params: u0.x_2.d_2<Int>,
        callback: u0.x_2.a_2<Int, MediaOutlet>
    ) {
        // do nothing
    }

    override fun o(params: u0.x_2.c_2<Int>, callback: u0.x_2.b_2<Int, MediaOutlet>) {
        val observableAfter = topicsRepository
            .getMediaOutlets(type, searchText)
            .flatMap {
                val newList = ne.q_2.H0(it.values)
                selectedMediaOutlets.forEach {
                    ne.q_2.C(newList) { mediaOutlet -> mediaOutlet.id == it.id }
                }
                if (newList.isEmpty()) {
                    Observable.just(LoadState.EmptyState)
                } else {
                    // A missing cursor keeps the previous searchAfter instead of clearing it.
                    val nextRequestId = it.searchAfter
                    nextRequestId?.let {
                        searchAfter = URLDecoder.decode(nextRequestId)
                    }
                    Observable.just(LoadState.SuccessState(newList))
                }
            }
            .doOnError { timber.log.Timber.e(it) }
            .onErrorReturn { LoadState.ErrorState(it as Exception) }
            .startWith(LoadState.LoadingState)

        disposables.a(
            observableAfter.subscribe({ loadState ->
                when (loadState) {
                    is LoadState.SuccessState -> {
                        offset += loadState.items.size
                        callback.a(loadState.items, null,offset)
                    }
                    is LoadState.EmptyState -> {
                        callback.a(ne.q_2.i(),null, offset)
                    }
                    is LoadState.ErrorState -> {
                        retryAction = {
                            o(params, callback)
                        }
                    }
                }
                afterLoadState.l(loadState)
            }, { timber.log.Timber.e(it) })
        )
    }
}
