/*
 * Each load first fetches the ids of locally saved items, then the search page, and marks the
 * matching items. It reports the page through the paging callback and a ListState LiveData. The
 * next-page key is the running count of loaded items, so loadAfter asks from where the last page
 * ended. A failed load keeps a lambda that repeats it, which retry runs once on the retry
 * executor. refresh drops running loads and resets the count.
 */
package app.newsfeed

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.domain.repository.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.feed3.ListState
import app.feed3.SwipeState
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.Executor

/**
 * Pages of the search results for [searchText] (NewsFeedSourceFactory): the first load reaches from the start to
 * [startIndex] (the item the details pager opens on), later loads follow from the count loaded so far. Items stored in
 * the local reports are flagged databaseSaved. [networkState] carries the total count, as the listing takes it.
 */
class NewsFeedDataSource(
    private val searchText: String,
    private val startIndex: Int,
    private val newsFeedIds: String,
    private val filterItemSelected: FilterItemSelected,
    private val selectedSort: SortSelection?,
    private val repository: NewsFeedRepository,
    private val reportRepository: ReportLocalRepository,
    private val storageRepository: UserSessionStore,
    private val retryExecutor: Executor,
    private val eventBus: RxEventBus,
    private val schedulers: Schedulers
) : PageKeyedDataSource<Int, NewsFeed>() {

    /**
     * initialLoadState follows the first load, refreshState the later ones.
     */
    val initialLoadState = MutableLiveData<ListState>()
    val refreshState = MutableLiveData<ListState>()
    val networkState = MutableLiveData<String>()
    private val disposables = CompositeDisposable()
    private var loadedCount = 0
    /**
     * Holds the last failed load; it is cleared before running, so a second retry does nothing
     * until another failure.
     */
    private var retryAction: (() -> Unit)? = null

    fun retry() {
        val action = retryAction
        retryAction = null
        action?.let { retryExecutor.execute(it) }
    }

    fun refresh() {
        disposables.clear()
        loadedCount = 0
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, NewsFeed>) {
        // The previous key is null, so no earlier pages are ever requested; the next key is
        // loadedCount after this page, e.g. a first page of 20 items gives 20.
        load(startIndex, true, initialLoadState, { loadInitial(params, callback) }) { callback.onResult(it, null, loadedCount) }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {
        // Example: a page of 20 after a first page of 20 raises loadedCount to 40, the key of the
        // following load.
        load(params.key, false, refreshState, { loadAfter(params, callback) }) { callback.onResult(it, loadedCount) }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {
    }

    private fun load(from: Int, isViewDetails: Boolean, state: MutableLiveData<ListState>, again: () -> Unit, onResult: (List<NewsFeed>) -> Unit) {
        state.postValue(ListState.Loading)
        // There is no observeOn, so results arrive on an io thread, which is why every LiveData
        // here is set with postValue.
        disposables.add(reportRepository.getMediaItemIds().subscribeOn(schedulers.io()).flatMapObservable { saved ->
            repository.searchNewsFeed(from, searchText, isViewDetails, newsFeedIds, filterItemSelected, selectedSort, storageRepository.getProvider())
                .map { result -> result.also { it.list.forEach { item -> if (item.mediaItemId in saved) item.isDatabaseSaved = true } } }
        }.subscribeOn(schedulers.io()).subscribe({
            // Counted before onResult, so the key handed to the callback already includes this
            // page.
            loadedCount += it.list.size
            // A null total leaves networkState at its last value.
            it.totalCount?.let { total -> networkState.postValue(total) }
            onResult(it.list)
            // An empty page posts End instead of Success.
            state.postValue(if (it.list.isEmpty()) ListState.End else ListState.Success(it.list, it.totalCount))
        }, {
            eventBus.postEvent(SwipeState.ErrorState(it as Exception))
            // Kept so retry can repeat this exact load with the same params and callback.
            retryAction = again
            state.postValue(ListState.Error(it as Exception))
        }))
    }
}
