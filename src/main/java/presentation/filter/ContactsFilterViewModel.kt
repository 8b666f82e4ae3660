/*
 * Holds the filter state shared by the feed, topic feed and find screens, plus the contacts search
 * behind the filter picker. Picker screens fill the selectedContacts, selectedOutlets,
 * selectedLocations and selectedSentiments lists, and applyFiltersToScreen copies them into one
 * screen's FilterItemSelected. Typing into contactsSearchText starts a new contacts listing
 * through the use case, and that listing's paged list and load-more state are exposed as LiveData.
 * Filter hand-offs between screens travel as one-shot Events through filterSelectionLive.
 */
package presentation.filter

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.analytics.AnalyticsTracker
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.report3.ReportSharingViewModel
import app.topic.LocationsLoader
import app.topic.MediaOutletListingProvider
import app.topic.TopicContactsListingUseCase
import app.util.ContextHolder
import app.util.Event
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.ContactsListing
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import javax.inject.Inject

class ContactsFilterViewModel @Inject constructor(
    storageRepository: UserSessionStore,
    reportRepository: ReportLocalRepository,
    context: Context,
    analytics: AnalyticsTracker,
    resourcesManager: ContextHolder,
    private val getMediaOutletListUseCase: MediaOutletListingProvider,
    private val getContactListUseCase: TopicContactsListingUseCase,
    private val getLocationFilterUseCase: LocationsLoader
) : ReportSharingViewModel(storageRepository, reportRepository, analytics, context) {

    //region Members
    private val resources = resourcesManager

    /**
     * Each screen keeps its own selection object, and applyFiltersToScreen mutates it in place.
     */
    val feedFilters = MutableLiveData<FilterItemSelected>(FilterItemSelected())
    val topicFeedFilters = MutableLiveData<FilterItemSelected>(FilterItemSelected())
    val findFilters = MutableLiveData<FilterItemSelected>(FilterItemSelected())
    /**
     * Wrapped in Event so that each hand-off is consumed once, even when observers re-subscribe.
     */
    private val filterSelection = MutableLiveData<Event<FilterItemSelected>>()
    val filterSelectionLive: LiveData<Event<FilterItemSelected>> get() = filterSelection

    // Contacts
    var selectedContacts: MutableList<Contact> = ArrayList()
    /**
     * Also serves as the filter-pending flag read and written by isFilterPending and
     * setFilterPending.
     */
    var isLoadingMore: Boolean = false
    /**
     * clearContacts sets this to true, and nothing in this class sets it back.
     */
    val clearSignal = MutableLiveData(false)

    val busy = MutableLiveData<Boolean>(false)
    //endregion

    //region Contacts live handling
    val contactsSearchText = MutableLiveData<String>()

    /**
     * Each new search text builds a fresh listing, and the two switchMaps below move their
     * observers over to it.
     */
    private val contactsListing = Transformations.map(contactsSearchText) { searchContacts(it) }
    val contactsPagedList = Transformations.switchMap(contactsListing) { it.pagedList }
    val loadMoreState = Transformations.switchMap(contactsListing) { it.loadMoreState }

    //Media outlet
    var selectedOutlets: ArrayList<MediaOutlet> = arrayListOf()

    //Location
    var selectedLocations: ArrayList<Location> = arrayListOf()

    //Sentiments
    var selectedSentiments: ArrayList<Sentiment> = arrayListOf()
    //endregion

    //region Methods
    private fun searchContacts(s: String): ContactsListing<Contact> {
        // The current selectedContacts list is passed with every search.
        return getContactListUseCase.getContacts("authorName", s, true, selectedContacts)
    }

    fun selectFilters(selectedFilters: FilterItemSelected) {
        // setValue, so this must be called on the main thread.
        filterSelection.value = Event(selectedFilters)
    }

    fun clearContacts() {
        // Clears the list in place, so any holder of the same list instance sees it empty.
        selectedContacts.clear()
        clearSignal.value = true
    }

    fun applyFiltersToScreen(screen: String) {
        // Any other screen name is ignored. Changing fields on the current value does not notify
        // observers of these LiveData, and a null value is skipped.
        when (screen) {
            "TOPIC_FEED_SCREEN" -> {
                topicFeedFilters.value?.selectedMediaOutlets = this.selectedOutlets
                topicFeedFilters.value?.selectedContacts = this.selectedContacts
                topicFeedFilters.value?.selectedLocations = this.selectedLocations
                topicFeedFilters.value?.selectedSentiments = this.selectedSentiments
            }
            "FEED_SCREEN" -> {
                feedFilters.value?.selectedMediaOutlets = this.selectedOutlets
                feedFilters.value?.selectedContacts = this.selectedContacts
                feedFilters.value?.selectedLocations = this.selectedLocations
                feedFilters.value?.selectedSentiments = this.selectedSentiments
            }
            "FIND_SCREEN" -> {
                findFilters.value?.selectedMediaOutlets = this.selectedOutlets
                findFilters.value?.selectedContacts = this.selectedContacts
                findFilters.value?.selectedLocations = this.selectedLocations
                findFilters.value?.selectedSentiments = this.selectedSentiments
            }
        }
    }
    //endregion

    // Members the topic feed and the more-filters screen call (written from their callers)
    /** The topic feed's more-filters selection, which applyFiltersToScreen("TOPIC_FEED_SCREEN") fills. */
    val filterState: LiveData<FilterItemSelected> get() = topicFeedFilters

    /** Hands the feed's current filters to the more-filters screen, which restores its selections from them. */
    fun setFeedFilter(filter: FilterItemSelected) = selectFilters(filter)

    /** Set by Apply (isLoadingMore = true); the feed applies the selection once and clears it. */
    fun isFilterPending(): Boolean = isLoadingMore

    /**
     * Writes the same flag as isLoadingMore.
     */
    fun setFilterPending(pending: Boolean) {
        isLoadingMore = pending
    }
}
