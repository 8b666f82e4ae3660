package filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.filter.DateFilterViewModel
import app.filter.FilterOutcome
import app.util.Event
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import java.util.Date
import javax.inject.Inject

/**
 * The all-filters screen's state (activity-scoped): the screen that opened it and that screen's
 * filter, and what each sub-screen chose. applyFilters writes the choices into a copy of that
 * filter for the screen to take over; reloadFilters hands the choices back to the sub-screens.
 */
class FilterViewModel @Inject constructor() : ViewModel() {

    private val screen = MutableLiveData<String>()
    /** FEED_SCREEN, FIND_SCREEN or TOPIC_FEED_SCREEN: where applyFilters' result goes. */
    val filterScreen: LiveData<String> = screen

    private var feedFilter = FilterItemSelected()
    private var selectedItems = arrayListOf<FilterItem>()
    private var selectedFilterItem: FilterItem? = null
    private var dateRange: Map<String, Date>? = null
    private var mediaOutlets: List<MediaOutlet> = arrayListOf()
    private var contacts: MutableList<Contact> = arrayListOf()
    private var locations = arrayListOf<Location>()
    private var sentiments = arrayListOf<Sentiment>()
    private var sortOption = SortOption.DATE
    private var sortOrder: SortOption.SortOrder? = null
    val selectedTopics = arrayListOf<TopicOrderData>()

    private val filtersState = MutableLiveData<Event<FilterItemSelected>>()
    val filtersStateLive: LiveData<Event<FilterItemSelected>> = filtersState
    private val sentimentsState = MutableLiveData<Event<ArrayList<Sentiment>>>()
    val sentimentsLive: LiveData<Event<ArrayList<Sentiment>>> = sentimentsState
    private val mediaOutletsState = MutableLiveData<List<MediaOutlet>>()
    val mediaOutletsLive: LiveData<List<MediaOutlet>> = mediaOutletsState
    private val topicOrders = MutableLiveData<ArrayList<TopicOrderData>>()
    val topicOrdersLive: LiveData<ArrayList<TopicOrderData>> = topicOrders
    private val contactsState = MutableLiveData<MutableList<Contact>>()
    val contactsLive: LiveData<MutableList<Contact>> = contactsState
    private val currentFilter = MutableLiveData<Event<FilterItem>>()
    val currentFilterLive: LiveData<Event<FilterItem>> = currentFilter
    private val selectedItemsState = MutableLiveData<Event<ArrayList<FilterItem>>>()
    val selectedItemsLive: LiveData<Event<ArrayList<FilterItem>>> = selectedItemsState
    private val locationsState = MutableLiveData<ArrayList<Location>>()
    val locationsLive: LiveData<ArrayList<Location>> = locationsState
    private val screenMode = MutableLiveData<FilterOutcome>()
    val screenModeLive: LiveData<FilterOutcome> = screenMode

    fun setSourceScreen(source: String) {
        screen.value = source
    }

    /**
     * The filter of the screen that opens all filters: its media types (as the media type screen lists
     * them for that screen) and its date become the choices, read from the fields applyFilters writes,
     * and the sub-screens are handed them again.
     */
    fun setFeedFilter(filter: FilterItemSelected) {
        feedFilter = filter
        val search = screen.value == "FIND_SCREEN"
        val types = (if (search) filter.mediaTypeFilter.mediaTypeFilter else filter.feedsMediaTypeFilter.feedMediaTypeFilter)
            .orEmpty().filter { it.isSelected }.mapNotNull { it.mediaType }
        val listed = when (screen.value) {
            "FIND_SCREEN" -> FilterOption.FILTER_MEDIA_TYPE
            "TOPIC_FEED_SCREEN" -> FilterOption.FEED_FILTER_MEDIA_TYPE
            else -> FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE
        }
        selectedItems = listed.getFilterItems().filter { it.mediaType in types }.toCollection(arrayListOf())
        selectedFilterItem = (if (search) filter.dateFilter else filter.feedsDateFilter).filter
        filtersState.value = Event(filter)
    }

    fun setSelectedFilterItem(item: FilterItem?) {
        selectedFilterItem = item
    }

    fun setDateRange(range: Map<String, Date>) {
        dateRange = range
    }

    fun selectFilterItems(items: ArrayList<FilterItem>) {
        selectedItems = items
    }

    fun setSelectedMediaOutlets(outlets: List<MediaOutlet>) {
        mediaOutlets = outlets.toCollection(arrayListOf())
    }

    fun setSelectedContacts(selected: MutableList<Contact>) {
        contacts = selected.toCollection(arrayListOf())
    }

    fun setSelectedLocations(selected: ArrayList<Location>) {
        locations = selected.toCollection(arrayListOf())
    }

    fun setSelectedSentiments(selected: ArrayList<Sentiment>) {
        sentiments = selected.toCollection(arrayListOf())
    }

    fun setSelectedTopics(topics: ArrayList<TopicOrderData>) {
        selectedTopics.clear()
        selectedTopics.addAll(topics)
    }

    fun setSortOption(option: SortOption) {
        sortOption = option
    }

    fun setSortOrder(order: SortOption.SortOrder) {
        sortOrder = order
    }

    /** The chosen field, ascending unless the chosen order (or the field's default) is descending. */
    fun getSortState(): SortSelection =
        SortSelection(sortOption, (sortOrder ?: sortOption.getDefault()) == SortOption.SortOrder.ASCENDING)

    /**
     * The opening screen's filter with every choice written in, applied to all of its filters; null
     * when no screen opened this one. The search keeps its own media type and date options, the feed
     * lists theirs (the media types by their feed items).
     */
    fun applyFilters(): FilterItemSelected? {
        val source = screen.value ?: return null
        val filter = feedFilter.copy(filterAll = true)
        val search = source == "FIND_SCREEN"
        val dateFilter = if (search) filter.dateFilter else filter.feedsDateFilter
        if (search) filter.mediaTypeFilter.setSelectedMediaItems(selectedItems)
        else filter.feedsMediaTypeFilter.setSelectedMediaItems(selectedItems.mapNotNull { it.mediaType?.let { type -> FilterItem.ofMediaType(type) } }, isFeedScreen = true)
        dateFilter.filter = selectedFilterItem ?: dateFilter.getDefaultFilterItem()
        val range = dateRange
        if (dateFilter.filter == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE && range != null) {
            dateFilter.setDateRange(range.getValue(DateFilterViewModel.endKey), range.getValue(DateFilterViewModel.startKey))
        }
        filter.selectedMediaOutlets = mediaOutlets.toMutableList()
        filter.selectedContacts = contacts.toMutableList()
        filter.selectedLocations = locations.toMutableList()
        filter.selectedSentiments = sentiments.toMutableList()
        filter.feedScreenTopicsFilter.selectedTopics = selectedTopics.toMutableList()
        filter.sortOption = getSortState()
        screenMode.value = FilterOutcome.Applied
        return filter
    }

    fun resetFilters() {
        selectedItems = arrayListOf()
        selectedFilterItem = null
        dateRange = null
        mediaOutlets = arrayListOf()
        contacts = arrayListOf()
        locations = arrayListOf()
        sentiments = arrayListOf()
        sortOption = SortOption.DATE
        sortOrder = null
        selectedTopics.clear()
        screenMode.value = FilterOutcome.Reset
        reloadFilters()
    }

    /** Hands every choice back to the sub-screens' view models. */
    fun reloadFilters() {
        sentimentsState.value = Event(sentiments)
        mediaOutletsState.value = mediaOutlets
        topicOrders.value = ArrayList(selectedTopics)
        contactsState.value = contacts
        selectedFilterItem?.let { currentFilter.value = Event(it) }
        selectedItemsState.value = Event(selectedItems)
        locationsState.value = locations
    }
}
