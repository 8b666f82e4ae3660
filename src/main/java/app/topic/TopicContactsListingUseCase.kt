package app.topic

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.domain.models.ContactsListing
import javax.inject.Inject

/**
 * Builds a contacts listing whose paged data is cached in the topic repository and reused across
 * calls.
 */
class TopicContactsListingUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val reportRepository: ReportLocalRepository,
    private val schedulers: Schedulers,
    private val eventBus: RxEventBus
) {

    private fun createPagedList(
        sourceFactory: ContactsDataSourceFactory,
        config: u0.y_2.e_2
    ): LiveData<u0.y_2<Contact>> {
        return u0.q_2(sourceFactory, config)
            .b(schedulers.executor())
            .a()
    }

    private fun getInitialLoadState(it: ContactsDataSource) = it.getAfterState()

    private fun getNetworkState(it: ContactsDataSource) = it.getInitialState()

    fun getContacts(type: String, searchText: String, shouldReload: Boolean, 
        selectedContacts: List<Contact>
    ): ContactsListing<Contact> {
        val sourceFactory =
            ContactsDataSourceFactory(type, searchText, topicsRepository, eventBus, schedulers, selectedContacts)

        val config = u0.y_2.e_2.a_2()
            .d(10)
            .e(5)
            .b(false)
            .c(10)
            .a()

        // Reuse the cached paged list unless a reload is requested
        var data = topicsRepository.getContact()
        // A missing cache or an explicit reload builds a fresh paged list and stores it before
        // returning, so later calls reuse it.
        if (data == null || shouldReload) {
            data = createPagedList(sourceFactory, config)
            topicsRepository.saveContact(data)
        }


        // switchMap follows each new data source the factory publishes, so the state always comes
        // from the current source.
        val initialLoadState = Transformations.switchMap(sourceFactory.getDataSource(), ::getInitialLoadState)

        val networkState = Transformations.switchMap(sourceFactory.getDataSource(), ::getNetworkState)

        return ContactsListing(
            data,
            networkState,
            initialLoadState,
            {
                // These callbacks act on the current source only; before one exists they do
                // nothing.
                sourceFactory.getDataSource().value?.d()
            },
            {
                sourceFactory.getDataSource().value?.retry()
            },
            {
                sourceFactory.getDataSource().value?.reset()
            }
        )
    }
}
