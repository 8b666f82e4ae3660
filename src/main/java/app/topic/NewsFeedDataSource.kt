/*
 * Feeds topic news pages into Android Paging, keyed by the number of items delivered so far and
 * using the last item's searchAfter as the server cursor. Each load reads the ids of locally saved
 * media items, requests a feed page, maps it to a ListState stream (Loading, then Success, End or
 * Error), flags already-saved items and hands the page to the paging callback. States go to
 * initialState or afterState; on Error a retry closure is stored for retryPending to run on
 * retryExecutor.
 */
package app.topic

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicRepository
import app.domain.repository.UserSessionStore
import app.feed3.ListState
import app.feed3.SwipeState
import app.schedulers.Schedulers
import app.util.RxEventBus
import app.util.applySingleSchedulers
import app.util.subscribeSingle
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.util.concurrent.Executor

class NewsFeedDataSource(
    private val topics: List<Topic>,
    private val repository: TopicRepository,
    private val reportRepository: ReportLocalRepository,
    private val retryExecutor: Executor,
    private val eventBus: RxEventBus,
    private val filterItemSelected: FilterItemSelected?,
    private val schedulers: Schedulers,
    private val storageRepository: UserSessionStore,
    private val filterSource: FilterScreen,
    private val searchText: String?,
    private val sortOptionSelected: SortSelection?
) : PageKeyedDataSource<Int, NewsFeed>() {
    private val dbDisposable = CompositeDisposable()
    val initialState = MutableLiveData<ListState>()
    val afterState = MutableLiveData<ListState>()
    /**
     * Set only when a load ends in Error; it repeats that load with the same params and callback.
     */
    private var retry: (() -> Any)? = null
    /**
     * Running total of delivered items and the key handed to each callback; the next loadAfter
     * uses it as its offset.
     */
    private var countVal: Int = 0
    /**
     * Last item of the latest page; its searchAfter is the cursor sent with the next loadAfter, or
     * an empty string when there is none.
     */
    private var nextFeed: NewsFeed? = null
    val statusMessage = MutableLiveData<String>()
    /**
     * Saved-item ids cached by loadInitial; loadAfter uses its own freshly fetched list instead.
     */
    private var itemInDbIds: List<String> = emptyList()

    fun resetPaging() {
        dbDisposable.clear()
        countVal = 0
    }

    fun retryPending() {
        // Clearing retry before running it means a repeated call does nothing, while a new failure
        // stores a fresh closure.
        val prevRetry = retry
        retry = null

        if (prevRetry != null) {
            retryExecutor.execute { prevRetry.invoke() }
        }
    }
    /**
     * Reads the saved ids on the configured schedulers, then requests the page at offset
     * params.key.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {
        reportRepository.getMediaItemIds()
            .applySingleSchedulers(schedulers)
            .subscribeSingle({ idList ->
                val offset = params.key
                dbDisposable.add(
                    repository.getTopicsFeeds(
                        offset,
                        topics,
                        filterItemSelected,
                        storageRepository.getProvider(),
                        nextFeed?.searchAfter ?: "",
                        filterSource,
                        searchText,
                        sortOptionSelected
                    )
                        .flatMap {
                            if (it.list.isEmpty())
                                Observable.just(ListState.End)
                            else
                                Observable.just(ListState.Success(it.list, it.totalCount))
                        }
                        .doOnError(Timber::e)
                        .onErrorReturn { error ->
                                eventBus.postEvent(SwipeState.ErrorState(error as Exception))
                                // Turning the failure into a state lets the subscriber handle it
                                // like any other result, after the error has been posted on the
                                // event bus as a SwipeState.
                                ListState.Error(error)
                        }
                        .startWith(ListState.Loading)
                        .subscribe({ state ->
                            when(state) {
                        // Loading comes first from startWith and only reaches afterState, not the
                        // callback.
                        ListState.Loading -> {}
                                is ListState.Success -> {
                                    // Flag items that are already saved locally
                                    if (idList.isNotEmpty()) {
                                        for (item in state.data) {
                                            if (idList.contains(item.mediaItemId)) {
                                                item.isDatabaseSaved = true
                                            }
                                        }
                                    }
                                    // Example: a 20-item page after a key of 20 makes countVal 40,
                                    // which becomes the next page's key and offset.
                                    countVal += state.data.size
                                    // Success is only built for non-empty lists, so this index is
                                    // always valid.
                                    nextFeed = state.data[state.data.size - 1]
                                    state.totalItemCount?.let { statusMessage.postValue(it) }
                                    callback.onResult(state.data, countVal)
                                }
                                is ListState.End -> {
                                    // An empty page passes the unchanged count as the next key.
                                    callback.onResult(
                                        emptyList(),
                                        countVal
                                    )
                                }
                                is ListState.Error -> {
                                    // The closure captures these params, so a retry asks for the
                                    // same offset.
                                    retry = { loadAfter(params, callback) }
                                }
                            }
                            // Every state, Loading included, is posted.
                            afterState.postValue(state)
                        },
                        { error -> Timber.w(error) })
                )
            })
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, NewsFeed>
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Starts at offset 0 with a null cursor; the null previous key tells Paging there is nothing
     * before the first page.
     */
    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, NewsFeed>
    ) {
        // Saved ids are cached in itemInDbIds before the feed request is chained on them.
        dbDisposable.add(
            reportRepository.getMediaItemIds()
                .doOnSuccess { itemInDbIds = it }
                .flatMapObservable {
            repository.getTopicsFeeds(
                0,
                topics,
                filterItemSelected,
                storageRepository.getProvider(),
                null,
                filterSource,
                searchText,
                sortOptionSelected
            ) }.flatMap {
                if (it.list.isEmpty())
                    Observable.just(ListState.End)
                else
                    Observable.just(ListState.Success(it.list, it.totalCount))
            }.doOnError(Timber::e)
                .onErrorReturn { error ->
                eventBus.postEvent(SwipeState.ErrorState(error as Exception))
                ListState.Error(error)
            }
                .startWith(ListState.Loading)
                .subscribe({ state ->
                    when(state) {
                        ListState.Loading -> {}
                        is ListState.Success -> {
                            // Flag items that are already saved locally
                            if (itemInDbIds.isNotEmpty()) {
                                for (item in state.data) {
                                    if (itemInDbIds.contains(item.mediaItemId)) {
                                        item.isDatabaseSaved = true
                                    }
                                }
                            }
                            // With countVal at 0 before this load, a 15-item page makes it 15, so
                            // the index below is 14, the page's last item.
                            countVal += state.data.size
                            state.totalItemCount?.let { statusMessage.postValue(it) }
                            nextFeed = state.data[countVal - 1]
                            callback.onResult(state.data, null, countVal)
                        }
                        is ListState.End -> {
                            // An empty first page reports a total of "0".
                            statusMessage.postValue("0")
                            callback.onResult(emptyList(), null, countVal)
                        }
                        is ListState.Error -> {
                            retry = { loadInitial(params, callback) }
                        }
                    }
                    initialState.postValue(state)
                },
                { error -> Timber.e(error) })
        )
    }
}
