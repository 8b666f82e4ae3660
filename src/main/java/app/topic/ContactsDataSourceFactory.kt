/*
 * Gives the paging library a new TopicContactsDataSource each time it asks for one, built from the
 * same fixed query, selection and collaborators.
 */
package app.topic

import androidx.lifecycle.MutableLiveData
import app.domain.repository.TopicRepository
import app.schedulers.Schedulers
import app.util.RxEventBus
import com.dalvitor.mediaportal.data.network.models.Contact
import androidx.paging.DataSource

class ContactsDataSourceFactory(private val type: String,
                                private val searchText: String,
                                private val topicsRepository: TopicRepository,
                                private val eventBus: RxEventBus,
                                private val schedulers: Schedulers,
                                private val selectedContacts: List<Contact>) : DataSource.Factory<Int, Contact>() {


    /**
     * Holds the most recently created source so observers can reach its state LiveData and its
     * retry; postValue lets create run off the main thread.
     */
    val dataSource = MutableLiveData<TopicContactsDataSource>()

    override fun create(): DataSource<Int, Contact> {
        return TopicContactsDataSource(type, searchText, topicsRepository, schedulers.executor(), eventBus, selectedContacts)
                .also(dataSource::postValue)
    }
}
