/*
 * Pages contacts from the repository for one type and search text, and drops any contact whose id
 * matches a selected contact. Requests are chained through the searchAfter cursor read from each
 * response. The key handed to the paging library is loadedCount, the running total of contacts
 * delivered. Each load posts LoadingState and then one result to initialState or afterState, and a
 * failed load is stored in pendingRetry so retry can replay it.
 */
package app.topic

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import state.LoadState
import app.domain.repository.TopicRepository
import app.util.RxEventBus
import com.dalvitor.mediaportal.data.network.models.Contact
import io.reactivex.Observable
import java.net.URLDecoder
import java.util.concurrent.Executor

class TopicContactsDataSource(private val type: String,
                              private val searchText: String,
                              private val topicsRepository: TopicRepository,
                              private val retryExecutor: Executor,
                              private val eventBus: RxEventBus,
                              private var selectedContacts: List<Contact>) : PageKeyedDataSource<Int, Contact>() {



    /**
     * Tracks every load subscription so reset can dispose them all at once.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Sum of contacts delivered so far, used as the next page key; for example, pages of 20 and
     * then 15 give keys 20 and then 35.
     */
    private var loadedCount = 0

    val initialState = MutableLiveData<LoadState>()
    val afterState = MutableLiveData<LoadState>()

    /**
     * Decoded cursor from the latest response, sent with each loadAfter request; loadInitial never
     * sends it.
     */
    private var searchAfter: String? = null
    private var searchAfterLiveData = MutableLiveData<String>()
    private var pendingRetry: (() -> Any)? = null

    fun reset() {
        disposables.clear()
        loadedCount = 0

    }



    /**
     * Clears the pending load before running it on the executor, so each failure is retried once.
     */
    fun retry() {
        val preRetry = pendingRetry
        pendingRetry = null
        preRetry?.let { retryExecutor.execute { it.invoke() } }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Contact>) {
        // These locals are written inside flatMap and read in the subscriber, and each call gets
        // its own, so nested calls do not share them.
        var pageSkipped = false
        var lastPage = false
        // Request failures are logged and turned into an ErrorState item, so the subscriber still
        // receives exactly one result state.
        disposables.add(topicsRepository.getContacts(type, searchText, searchAfter)
                .flatMap {
                    val filteredValues = it.values.toMutableList() //Copy of it.values
                    // removeAll with a predicate drops every match, so duplicate ids in a page are
                    // all removed.
                    selectedContacts.forEach { selectedContact -> filteredValues.removeAll(ContactIdMatcher(selectedContact)) }
                    // When every contact on a page is filtered out but a next cursor exists,
                    // searchAfter is advanced and the following page is requested.
                    if(filteredValues.isEmpty()) {
                        it.searchAfter?.let { cursor ->
                            searchAfter = URLDecoder.decode(cursor)
                            // A page is skipped only if it had contacts before filtering; an empty
                            // raw page ends in an empty result instead of another request.
                            pageSkipped = it.values.isNotEmpty()
                        }
                        Observable.just(LoadState.EmptyState)
                    } else {
                        // The single-argument decode uses the platform default charset.
                        // A page without a next cursor is the last one.
                        lastPage = it.searchAfter == null
                        it.searchAfter?.let { searchAfter = URLDecoder.decode(it) }
                        Observable.just(LoadState.SuccessState(filteredValues))
                    }
                }
                .doOnError(ErrorLogFunction::invoke)
                .onErrorReturn(ThrowableToErrorState::invoke)
                .startWith(LoadState.LoadingState)
                .subscribe({ result ->
                    when(result) {
                        // Loading needs no paging callback here, but it still reaches afterState
                        // at the end, so observers see loading before the result.
                        LoadState.LoadingState -> {}
                        is LoadState.SuccessState -> {
                            @Suppress("UNCHECKED_CAST")
                            val contacts = result.list as List<Contact>
                            loadedCount += contacts.size
                            // A null next key stops further loadAfter calls; otherwise the key is
                            // the new total, for example 20 already loaded plus 15 gives 35.
                            callback.onResult(contacts, if (lastPage) null else loadedCount)
                        }
                        is LoadState.EmptyState -> if (pageSkipped) {
                            // Requests the page after the advanced cursor with the same callback,
                            // then returns before posting, so the skipped page shows no state.
                            loadAfter(params, callback)
                            return@subscribe
                        } else callback.onResult(emptyList(), loadedCount)
                        is LoadState.ErrorState -> pendingRetry = RetryAfterLoad(this, params, callback)

                    }
                    afterState.postValue(result)
                }, ThrowableLogFunction::invoke))
    }

    /**
     * loadInitial passes null as the previous key, so the paging library does not call this.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Contact>) {
        // Earlier pages are not loaded.
    }

    /**
     * Unlike loadAfter, a first page whose contacts are all filtered out leaves searchAfter
     * unchanged and is not followed by another request.
     */
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Contact>) {
        var lastPage = false
        disposables.add(topicsRepository.getContacts(type, searchText)
                .flatMap {
                    val filteredValues = it.values.toMutableList() //Copy of it.values
                    selectedContacts.forEach { selectedContact -> filteredValues.removeAll(ContactIdFilter(selectedContact)) }
                    if(filteredValues.isEmpty()) {
                        Observable.just(LoadState.EmptyState)
                    } else {
                        // A page without a next cursor is the last one.
                        lastPage = it.searchAfter == null
                        it.searchAfter?.let { searchAfter = URLDecoder.decode(it) }
                        Observable.just(LoadState.SuccessState(filteredValues))
                    }
                }

                .doOnError(PagingErrorLogFunction::invoke)
                .onErrorReturn(PagingThrowableToErrorState::invoke)
                .startWith(LoadState.LoadingState)
                .subscribe({ result ->
                    when(result) {
                        LoadState.LoadingState -> {}
                        is LoadState.SuccessState -> {
                            @Suppress("UNCHECKED_CAST")
                            val contacts = result.list as List<Contact>
                            loadedCount += contacts.size
                            // No previous key is given; the next key follows the same rule as in
                            // loadAfter.
                            callback.onResult(contacts, null, if (lastPage) null else loadedCount)
                        }
                        is LoadState.EmptyState -> callback.onResult(emptyList(), null, loadedCount)
                        is LoadState.ErrorState -> pendingRetry = RetryInitialLoad(this, params, callback)

                    }
                    initialState.postValue(result)
                }, PagingThrowableLogFunction::invoke))
    }



    object ThrowableToErrorState : (Throwable) -> LoadState {
        override fun invoke(throwable: Throwable): LoadState = LoadState.ErrorState(throwable as Exception)
    }

    object ErrorLogFunction : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Replays loadAfter with the captured params and callback; the request uses whatever
     * searchAfter holds when it runs.
     */
    class RetryAfterLoad(private val dataSource: TopicContactsDataSource, private val params: LoadParams<Int>, private val callback: LoadCallback<Int, Contact>) : () -> Unit {
        override fun invoke() = dataSource.loadAfter(params, callback)
    }

    object PagingThrowableToErrorState : (Throwable) -> LoadState {
        override fun invoke(throwable: Throwable): LoadState = LoadState.ErrorState(throwable as Exception)
    }

    object PagingErrorLogFunction : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            timber.log.Timber.e(e)
        }
    }


    object ThrowableLogFunction : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            timber.log.Timber.e(e)
        }
    }

    object PagingThrowableLogFunction : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            timber.log.Timber.e(e)
        }
    }

    class RetryInitialLoad(private val dataSource: TopicContactsDataSource, private val params: LoadInitialParams<Int>, private val callback: LoadInitialCallback<Int, Contact>) : () -> Unit {
        override fun invoke() = dataSource.loadInitial(params, callback)
    }

    /**
     * Matches contacts by id alone, so a selected contact is filtered out even if its other fields
     * differ.
     */
    class ContactIdMatcher(private val selectedContact: Contact) : (Contact) -> Boolean {
        override fun invoke(contact: Contact) = contact.id == selectedContact.id
    }

    class ContactIdFilter(private val selectedContact: Contact) : (Contact) -> Boolean {
        override fun invoke(contact: Contact) = contact.id == selectedContact.id
    }





}
