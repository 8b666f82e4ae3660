package app.topic

import androidx.lifecycle.y_2
import app.contacts.ContactsState
import app.domain.repository.TopicRepository
import app.util.RxEventBus
import com.dalvitor.mediaportal.data.network.models.Contact
import io.reactivex.Observable
import java.net.URLDecoder
import java.util.concurrent.Executor
import u0.x_2

/**
 * Pages contacts for one type and search text, leaving out any contact whose id matches one in
 * selectedContacts. Every state, Loading included, is also published to initialState or
 * afterState.
 */
class TopicContactsDataSource(private val type: String,
                              private val searchText: String,
                              private val topicsRepository: TopicRepository,
                              private val retryExecutor: Executor,
                              private val eventBus: RxEventBus,
                              private var selectedContacts: List<Contact>) : x_2<Int, Contact>() {



    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Running total of contacts handed to callbacks. It counts contacts left after filtering, not
     * raw page sizes.
     */
    private var loadedCount = 0

    val initialState = y_2<ContactsState>()
    val afterState = y_2<ContactsState>()

    /**
     * Cursor for the next page. It stays null until a non-empty page arrives.
     */
    private var searchAfter: String? = null
    private var searchAfterLiveData = y_2<String>()
    private var pendingRetry: (() -> Any)? = null

    fun reset() {
        disposables.e()
        loadedCount = 0

    }



    /**
     * pendingRetry is cleared before the load runs, so a second retry() call cannot repeat it. A
     * new failure stores a fresh one.
     */
    fun retry() {
        val preRetry = pendingRetry
        pendingRetry = null
        preRetry?.let { retryExecutor.execute { it.invoke() } }
    }

    /**
     * Loads the page after searchAfter. On error the callback is never called; the request waits
     * until retry() runs it again.
     */
    override fun k(params: x_2.d_2<Int>, callback: x_2.a_2<Int, Contact>) {
        disposables.a(topicsRepository.getContacts(type, searchText, searchAfter)
                .flatMap {
                    val filteredValues = it.values.toMutableList() //Copy of it.values
                    // Removes by id, not by equality. A page of 10 containing 2 selected contacts
                    // yields 8.
                    selectedContacts.forEach { selectedContact -> filteredValues.removeAll(ContactIdMatcher(selectedContact)) }
                    // When every contact on a page is filtered out, searchAfter is not advanced,
                    // so the next load asks for the same cursor again.
                    if(filteredValues.isEmpty()) {
                        Observable.just(ContactsState.Empty)
                    } else {
                        // The single-argument decode uses the platform default charset.
                        searchAfter = URLDecoder.decode(it.searchAfter)
                        Observable.just(ContactsState.Loaded(filteredValues))
                    }
                }
                .doOnError(ErrorLogFunction::invoke)
                .onErrorReturn(ThrowableToErrorState::invoke)
                .startWith(ContactsState.Loading)
                .subscribe({ result ->
                    when(result) {
                        is ContactsState.Loaded -> {
                            loadedCount += result.contacts.size
                            callback.a(result.contacts, loadedCount)
                        }
                        is ContactsState.Empty -> callback.a(emptyList(), loadedCount)
                        is ContactsState.Error -> pendingRetry = RetryAfterLoad(this, params, callback)

                    }
                    // Receives Loading first, then exactly one of Loaded, Empty or Error.
                    afterState.l(result)
                }, ThrowableLogFunction::invoke))
    }

    override fun m(params: x_2.d_2<Int>, callback: x_2.a_2<Int, Contact>) {
        // Earlier pages are not loaded.
    }

    /**
     * First page, requested without a cursor.
     */
    override fun o(params: x_2.c_2<Int>, callback: x_2.b_2<Int, Contact>) {
        disposables.a(topicsRepository.getContacts(type, searchText)
                .flatMap {
                    val filteredValues = it.values.toMutableList() //Copy of it.values
                    selectedContacts.forEach { selectedContact -> filteredValues.removeAll(ContactIdFilter(selectedContact)) }
                    if(filteredValues.isEmpty()) {
                        Observable.just(ContactsState.Empty)
                    } else {
                        // Keeps the previous cursor when the response has none.
                        it.searchAfter?.let { searchAfter = URLDecoder.decode(it) }
                        Observable.just(ContactsState.Loaded(filteredValues))
                    }
                }

                .doOnError(PagingErrorLogFunction::invoke)
                .onErrorReturn(PagingThrowableToErrorState::invoke)
                .startWith(ContactsState.Loading)
                .subscribe({ result ->
                    when(result) {
                        is ContactsState.Loaded -> {
                            loadedCount += result.contacts.size
                            // No previous key, because earlier pages are never loaded.
                            callback.a(result.contacts, null, loadedCount)
                        }
                        is ContactsState.Empty -> callback.a(emptyList(), null, loadedCount)
                        is ContactsState.Error -> pendingRetry = RetryInitialLoad(this, params, callback)

                    }
                    initialState.l(result)
                }, PagingThrowableLogFunction::invoke))
    }



    object ThrowableToErrorState : (Throwable) -> ContactsState {
        override fun invoke(throwable: Throwable): ContactsState = ContactsState.Error(throwable as Exception)
    }

    object ErrorLogFunction : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Repeats the same load with the original params and callback.
     */
    class RetryAfterLoad(private val dataSource: TopicContactsDataSource, private val params: x_2.d_2<Int>, private val callback: x_2.a_2<Int, Contact>) : () -> Unit {
        override fun invoke() = dataSource.k(params, callback)
    }

    object PagingThrowableToErrorState : (Throwable) -> ContactsState {
        override fun invoke(throwable: Throwable): ContactsState = ContactsState.Error(throwable as Exception)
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

    class RetryInitialLoad(private val dataSource: TopicContactsDataSource, private val params: x_2.c_2<Int>, private val callback: x_2.b_2<Int, Contact>) : () -> Unit {
        override fun invoke() = dataSource.o(params, callback)
    }

    class ContactIdMatcher(private val selectedContact: Contact) : (Contact) -> Boolean {
        override fun invoke(contact: Contact) = contact.id == selectedContact.id
    }

    class ContactIdFilter(private val selectedContact: Contact) : (Contact) -> Boolean {
        override fun invoke(contact: Contact) = contact.id == selectedContact.id
    }





}
