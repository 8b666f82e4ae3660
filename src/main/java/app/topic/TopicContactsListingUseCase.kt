/*
 * Builds a paged contacts listing. A data source factory for the given type and search text feeds
 * a LivePagedListBuilder, and the resulting LiveData is cached in the repository. Load states come
 * from the current data source through switchMap. The returned ContactsListing bundles the list,
 * both states and invalidate, retry and reset actions that act on whichever source is current.
 */
package app.topic

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.domain.models.ContactsListing
import javax.inject.Inject

class TopicContactsListingUseCase @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val reportRepository: ReportLocalRepository,
    private val schedulers: Schedulers,
    private val eventBus: RxEventBus
) {

    /**
     * Replaces the builder's default fetch executor with the one from Schedulers, so page loads
     * run there.
     */
    private fun createPagedList(
        sourceFactory: ContactsDataSourceFactory,
        config: PagedList.Config
    ): LiveData<PagedList<Contact>> {
        return LivePagedListBuilder(sourceFactory, config)
            .setFetchExecutor(schedulers.executor())
            .build()
    }

    private fun getLoadMoreState(it: TopicContactsDataSource) = it.afterState

    private fun getInitialLoadState(it: TopicContactsDataSource) = it.initialState

    fun getContacts(type: String, searchText: String, shouldReload: Boolean, 
        selectedContacts: List<Contact>
    ): ContactsListing<Contact> {
        // The factory gets the current selected contacts along with the type and search text, so a
        // new search or type needs shouldReload to take effect once a list is cached.
        val sourceFactory =
            ContactsDataSourceFactory(type, searchText, topicsRepository, eventBus, schedulers, selectedContacts)

        // Pages of 10, a first load of 10, and a prefetch distance of 5: with 10 items loaded,
        // nearing the sixth one asks for the next page. With no placeholders, the list size is
        // only what has been loaded.
        val config = PagedList.Config.Builder()
            .setPageSize(10)
            .setPrefetchDistance(5)
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(10)
            .build()

        // Reuse the cached paged list unless a reload is requested
        var data = topicsRepository.getContact()
        // The data sources behind the list: those of the new factory, or those of the cached list
        val dataSources: LiveData<TopicContactsDataSource> =
            if (data == null || shouldReload) sourceFactory.dataSource
            else Transformations.map(data) { it.dataSource as TopicContactsDataSource }
        // The new list is stored so the next call without shouldReload reuses it; dataSources
        // above already points at this factory's sources in this branch.
        if (data == null || shouldReload) {
            data = createPagedList(sourceFactory, config)
            topicsRepository.saveContact(data)
        }


        // switchMap follows each new data source the list publishes, so the state always comes
        // from the current source.
        val loadMoreState = Transformations.switchMap(dataSources, ::getLoadMoreState)

        // Both states use the same dataSources, so they always describe the same source.
        val initialLoadState = Transformations.switchMap(dataSources, ::getInitialLoadState)

        // The actions read dataSources.value only when invoked; if no source has been published
        // yet, or a mapped dataSources has no active observer, the value is null and the call does
        // nothing.
        return ContactsListing(
            data,
            initialLoadState,
            loadMoreState,
            {
                // Invalidating the current source makes the paged list LiveData build a new list
                // from a fresh source, which then feeds the states.
                dataSources.value?.invalidate()
            },
            {
                // retry and reset go to the current source in the same null-tolerant way.
                dataSources.value?.retry()
            },
            {
                dataSources.value?.reset()
            }
        )
    }
}
