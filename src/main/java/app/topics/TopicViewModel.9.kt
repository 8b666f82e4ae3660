package app.topics

import android.text.Editable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import app.feed3.ListState
import filters.FilterListAdapter
import notifications.NotificationSettingsState
import app.report3.ReportSharingViewModel
import app.domain.repository.UserSessionStore
import state.LoadState
import state.NotificationEvent
import state.OutletState
import app.topic.ActiveTopicAlertsLoader
import app.topic.LocationsLoader
import app.topic.TopicEmailSettingsUseCase
import app.util.Event

class TopicViewModel(
    private val networkMonitor: ActiveTopicAlertsLoader,
    private val topicRepository: UserSessionStore,
    private val emailSettingsRepository: TopicEmailSettingsUseCase,
    private val deliveryUserRepository: LocationsLoader
) : ReportSharingViewModel() {

    val createTopic = MutableLiveData<CreateTopic?>()

    private enum class Greeting(private val greeting: String) {
        MORNING("Good morning"),
        AFTERNOON("Good afternoon"),
        EVENING("Good evening"),
        ELSE("Hello");

        fun getGreeting(): String {
            return greeting
        }
    }

    var emailNotifications = MutableLiveData<NotificationSettingsState>()

    enum class FilterMode {
        INCLUDE, EXCLUDE, NONE;

        // Integer codes for the outlet filter: 0 none, 1 include, 2 exclude.
        fun getIntValue(): Int {
            return when (this) {
                INCLUDE -> 1
                EXCLUDE -> 2
                NONE -> 0
            }
        }
    }

    enum class CreateTopicMode {
        AUTOMATED, EMPTY;

        fun getAnalyticsName(): String {
            return when (this) {
                AUTOMATED -> "Tap - Create Topic Automated"
                EMPTY -> "Tap - Create Topic Empty"
            }
        }

        /**
         * 1 requests an automated topic, 0 an empty one.
         */
        fun getAutomatedFlag(): Int {
            return when (this) {
                AUTOMATED -> 1
                EMPTY -> 0
            }
        }
    }

    enum class BriefScope {
        ALL_BRIEFS, INDIVIDUAL_BRIEFS;

        /**
         * 1 applies to all briefs, 2 to individually chosen briefs.
         */
        fun getIntValue2(): Int {
            return when (this) {
                ALL_BRIEFS -> 1
                INDIVIDUAL_BRIEFS -> 2
            }
        }
    }

    private var outletType = MutableLiveData<FilterMode>()
    private val keywordInput = MutableLiveData<String>()
    private val keywordInputLive: LiveData<String> = keywordInput
    fun getKeywordInputLive(): LiveData<String> = keywordInputLive

    private var topicDetails: List<TopicDetail>? = null
    fun getTopicDetails2() = topicDetails

    val keywordUpdates = MutableLiveData<String>()
    val closeEvent = MutableLiveData<Event<Boolean>>()
    val deleteState = MutableLiveData<Event<Boolean>>()

    private var mediaOutlets: List<MediaOutlet>? = null
    fun getMediaOutlets4() = mediaOutlets

    private val allTopicsInitialLoadState: LiveData<ListState> = MutableLiveData()
    private val allTopicsLoadMoreState: LiveData<ListState> = MutableLiveData()

    private val topicDetail = MutableLiveData<TopicDetail>()
    private val topicOrderData = MutableLiveData<TopicOrderState>()
    val topicOrderLive = MutableLiveData<TopicOrderState>()
    private val topicState = MutableLiveData<TopicState>()
    private val notificationEvents = MutableLiveData<NotificationEvent>()
    private var contacts: List<Contact>? = null

    private var keywordChanged = false
    private var mediaChanged = false
    private var filterChanged = false
    private var editMode = false
    private var groupName: String? = null

    private var locationMap: Map<String, List<Location>>? = null
    fun getSelectedBriefs(briefList: List<Brief>, selectedBriefString: String): List<Brief> {
        val selectedBriefIds = ArrayList<Int>()
        val selectedBriefs = ArrayList<Brief>()
        if (selectedBriefString.isNotEmpty()) {
            // Every piece must parse as an Int; a blank piece throws NumberFormatException. Ids
            // without a matching brief are skipped, and order follows the string, e.g. "3,1" gives
            // brief 3 then brief 1.
            val ids = selectedBriefString.split(",")
            for (id in ids) {
                selectedBriefIds.add(id.toInt())
            }
            for (id in selectedBriefIds) {
                val briefById = briefList.find { brief -> brief.briefId == id }
                if (briefById != null) {
                    selectedBriefs.add(briefById)
                }
            }
        }
        return selectedBriefs
    }

    fun getContacts() = contacts

    fun getLocations3(): List<Location> {
        val locations = mutableListOf<Location>()
        if (editMode) {
            val topicDetail = topicDetail.value
            if (topicDetail != null && topicDetail.stateIdList.isNotEmpty()) {
                val locationsById = mutableListOf<Location>()
                locationMap?.forEach { (_, location) -> locationsById.addAll(location) }
                // In edit mode stateIdList holds comma-separated ids matched against every
                // location in locationMap, so nothing resolves until saveTopic has filled the map;
                // empty pieces such as a trailing comma are skipped.
                topicDetail.stateIdList.split(",").forEach { id ->
                    if (id.isNotEmpty()) {
                        locationsById.find { it.stateId == id.toInt() }?.let {
                            locations.add(it)
                        }
                    }
                }
            }
        } else {
            val topicDetail = createTopic.value
            if (topicDetail != null && topicDetail.stateIdList.isNotEmpty()) {
                // In create mode stateIdList holds a JSON array of Location objects rather than
                // ids.
                val type = object : TypeToken<List<Location>>() {}.type
                locations.addAll(
                    GsonBuilder().create().fromJson<List<Location>>(topicDetail.stateIdList, type)
                )
            }
        }
        // Remove duplicates
        val locationIds = HashSet<Int>()
        val locationsCleared = mutableListOf<Location>()
        locations.forEach {
            if (locationIds.add(it.stateId)) {
                locationsCleared.add(it)
            }
        }
        return locationsCleared.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.stateName })
    }

    fun onKeywordChanged(editable: Editable?) {
        // Nothing happens until setKeyword has stored a value. A null editable stringifies to
        // "null", so it takes the else branch with a null groupName.
        keywordInput.value?.let {
            // Empty or unchanged text closes the screen; any other text is kept as groupName and
            // raises deleteState.
            if (editable.toString().isEmpty() || it == editable?.toString()) {
                closeEvent.value = Event(true)
            } else {
                groupName = editable?.toString()
                deleteState.value = Event(true)
            }
        }
    }

    fun setMediaChanged(changed: Boolean) {
        mediaChanged = changed
    }

    fun setFilterChanged(changed: Boolean) {
        filterChanged = changed
    }

    private val outletState: LiveData<OutletState> = MutableLiveData()

    fun getInitialLoadState(): LiveData<ListState> {
        return allTopicsInitialLoadState
    }

    var allTopicsFilter = FilterItemSelected()
    private val topicFilter = FilterItemSelected()

    private val feedTimeFilter: LiveData<ListState> = MutableLiveData()
    private val feedCoverageFilter: LiveData<ListState> = MutableLiveData()

    fun setTopicFilter(filterOption: FilterOption) {
        when (filterOption) {
            FilterOption.FEED_FILTER_TIME_DATE -> topicFilter.feedsDateFilter = filterOption
            FilterOption.FEED_FILTER_MEDIA_TYPE -> topicFilter.feedsMediaTypeFilter = filterOption
            FilterOption.FILTER_COVERAGE -> topicFilter.coverageFilter = filterOption
            else -> {}
        }
    }

    fun applyScreenFilter(filterOption: FilterOption) {
        when (filterOption) {
            FilterOption.FEED_SCREEN_FILTER_TIME_DATE -> allTopicsFilter.screenDateFilterApplied = filterOption
            FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE -> allTopicsFilter.screenMediaFilterApplied = filterOption
            else -> {}
        }
        refreshTopics()
    }

    fun loadEmailNotifications() {
        // load the user's email notification settings
        emailNotifications.value = NotificationSettingsState.Loading
        baseDisposable.add(
            emailSettingsRepository.getEmailSettings().subscribeOn(schedulers.io())
                .doOnError { it.printStackTrace() }
                .subscribe({ topicEmailNotificationSettingsList ->
                    if (topicEmailNotificationSettingsList.isEmpty()) {
                        // An empty settings list is shown as an error. On a failed load the state
                        // stays Loading.
                        emailNotifications.value = NotificationSettingsState.Error
                    } else {
                        emailNotifications.value =
                            NotificationSettingsState.Data(topicEmailNotificationSettingsList)
                    }
                }, { it.printStackTrace() })
        )
    }

    fun setKeyword(keywordName: String?) {
        if (keywordName != null) {
            keywordInput.value = keywordName
        }
    }

    private val sourceState: LiveData<LoadState> = MutableLiveData()

    fun getFeedTime(): LiveData<ListState> {
        return feedTimeFilter
    }

    fun getFeedByCoverage(): LiveData<ListState> {
        return feedCoverageFilter
    }

    fun getOutletState(): LiveData<OutletState> {
        return outletState
    }

    fun getTopicState(): MutableLiveData<TopicState> {
        return topicState
    }

    fun getSelectedFilter(filterList: List<FilterListAdapter.FilterEntry>?): FilterListAdapter.FilterEntry? {
        // Returns the first selected entry, or null for a null list or when nothing is selected.
        filterList?.listIterator()?.let { iterator ->
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.isSelected) {
                    return entry
                }
            }
        }
        return null
    }

    fun getSelectedOutlets(): List<MediaOutlet> {
        val outlets = mutableListOf<MediaOutlet>()
        if (editMode) {
            val topicDetail = topicDetail.value
            if (topicDetail != null) {
                // Included sources take precedence; excluded sources are used only when the
                // included list is empty. name is copied from sourceName because sorting below
                // uses name.
                when {
                    topicDetail.sourceIdList.isNotEmpty() -> {
                        topicDetail.sourceIdList.forEach {
                            it.name = it.sourceName
                        }
                        outlets.addAll(topicDetail.sourceIdList)
                    }
                    topicDetail.excludedSourceIdList.isNotEmpty() -> {
                        topicDetail.excludedSourceIdList.forEach {
                            it.name = it.sourceName
                        }
                        outlets.addAll(topicDetail.excludedSourceIdList)
                    }
                }
            }
        } else {
            val topicDetail = createTopic.value
            if (topicDetail != null && topicDetail.selectedMediaOutlet.isNotEmpty()) {
                val type = object : TypeToken<List<MediaOutlet>>() {}.type
                outlets.addAll(
                    GsonBuilder().create().fromJson<List<MediaOutlet>>(topicDetail.selectedMediaOutlet, type)
                )
            }
        }
        // Remove duplicates
        val outletIds = HashSet<Int>()
        val outletsCleared = mutableListOf<MediaOutlet>()
        outlets.forEach {
            if (outletIds.add(it.id)) {
                outletsCleared.add(it)
            }
        }
        return outletsCleared.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
    }

    fun getSourceState(): LiveData<LoadState> {
        return sourceState
    }

    /**
     * Edit mode reads sourceIdType, where 1 is include and 0 is exclude; create mode reads
     * mediaOutletType, where 2 is exclude, as in FilterMode.getIntValue. Edit mode returns without
     * storing into outletType, and a missing topic falls back to the last stored value.
     */
    fun getOutletType(): FilterMode? {
        if (editMode) {
            topicDetail.value?.let {
                return when (it.sourceIdType) {
                    1 -> FilterMode.INCLUDE
                    0 -> FilterMode.EXCLUDE
                    else -> FilterMode.NONE
                }
            }
        } else {
            createTopic.value?.let {
                when (it.mediaOutletType) {
                    1 -> outletType.value = FilterMode.INCLUDE
                    2 -> outletType.value = FilterMode.EXCLUDE
                    else -> outletType.value = FilterMode.NONE
                }
            }
        }
        return outletType.value
    }

    fun setKeywordChanged(input: Boolean) {
        keywordChanged = input
    }

    fun updateKeyword(keyword: String) {
        if (editMode)
            // Edit mode changes the detail in place and posts it, so observers see the update on a
            // later main-thread pass.
            topicDetail.value?.let {
                it.searchText = keyword
                it.edited = true
                topicDetail.postValue(it)
            }
        else {
            // Create mode persists the change through the repository before echoing it; without a
            // topic in progress only the raw keyword is echoed.
            val topicDetail = createTopic.value
            if (topicDetail != null) {
                topicDetail.keyword = keyword
                topicRepository.setCreateTopic(topicDetail)
                keywordUpdates.value = topicDetail.keyword
            } else {
                keywordUpdates.value = keyword
            }
        }

    }

    fun getScreenMediaFilter(): LiveData<ListState> {
        return allTopicsLoadMoreState
    }


    /**
     * Gets a list of MediaTypes for a topic. For edit mode, it expects ids.
     */
    fun getSelectedMediaTypes(): MutableList<MediaType?> {
        // Unlike the other selection getters, media types are neither deduplicated nor sorted, and
        // each id must parse as an Int.
        val mediaTypes = mutableListOf<MediaType?>()
        if (editMode) {
            val topicDetail = topicDetail.value
            if (topicDetail != null && topicDetail.mediaTypeIdList.isNotEmpty()) {
                val ids = topicDetail.mediaTypeIdList.split(",")
                ids.forEach {
                    mediaTypes.add(MediaType.ofValue(it.toInt()))
                }
            }
        } else {
            val topicDetail = createTopic.value
            if (topicDetail != null && topicDetail.mediaTypes.isNotEmpty()) {
                val ids = topicDetail.mediaTypes.split(",")
                ids.forEach {
                    mediaTypes.add(MediaType.ofValue(it.toInt()))
                }
            }
        }
        return mediaTypes
    }

    fun saveTopic(save: Boolean?) {
        baseDisposable.add(
            deliveryUserRepository.getLocations().subscribeOn(schedulers.io()).subscribe({ result ->
                updateLocationMap(result)
                getSaveState()?.value = save
            }, { e ->
                bj.a_2.d(e)
                getSaveState()?.value = false
            })
        )
    }

    fun getSelectedSentiments(): List<Sentiment> {
        val sentiments = mutableListOf<Sentiment>()

        if (editMode) {
            val topicDetail = topicDetail.value
            if (topicDetail != null) {
                val sentiment = topicDetail.sentimentTypes
                if (sentiment.isNotEmpty()) {
                    // A trailing comma is dropped first, so "1,3," yields ["1", "3"] rather than
                    // an empty last id.
                    val formatted = if (sentiment.last() == ',') {
                        sentiment.dropLast(1)
                    } else sentiment
                    val ids = formatted.split(",")
                    ids.forEach {
                        sentiments.add(Sentiment.ofApiValue(it))
                    }
                }
                // This marks the detail edited and re-posts it on every edit-mode read, even when
                // no sentiments are set.
                topicDetail.edited = true
                this.topicDetail.postValue(topicDetail) // TODO this shouldn't go here!
            }
        } else {
            val topicDetail = createTopic.value
            if (topicDetail != null && topicDetail.selectedSentiments.isNotEmpty()) {
                val type = object : TypeToken<List<Sentiment>>() {}.type
                sentiments.addAll(
                    GsonBuilder().create().fromJson<List<Sentiment>>(
                        topicDetail.selectedSentiments,
                        type
                    )
                )
            }
        }
        // Remove duplicates
        val sentimentIds = HashSet<String>()
        val sentimentsCleared = mutableListOf<Sentiment>()
        sentiments.forEach {
            if (sentimentIds.add(it.value)) {
                sentimentsCleared.add(it)
            }
        }
        return sentimentsCleared.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.value })
    }

    fun updateTopicLabel(id: Int, newLabel: String) {
        val state = topicOrderData.value
        if (state is TopicOrderState.Data) {
            var changed = false
            // Items are changed in place, so the same state object is set again to notify
            // observers, and only when a label actually changed.
            for (data in state.items) {
                if (data.id == id && data.label != newLabel) {
                    data.label = newLabel
                    changed = true
                }
            }
            if (changed) {
                topicOrderData.value = state
                topicOrderLive.value = state
            }
        }
    }

    fun refreshTopicOrderCounts(topicIds: List<Int>) {
        topicOrderLive.value = TopicOrderState.Loading
        baseDisposable.add(
            networkMonitor.getTopicCounts(topicIds).subscribeOn(schedulers.io()).subscribe({ topicCountsMap ->
                val state = topicOrderData.value
                if (state is TopicOrderState.Data) {
                    topicCountsMap.forEach { entry ->
                        getTopicsList().value?.find { it.topicId == entry.key.toInt() }
                            ?.topicNewCount = entry.value
                    }
                    topicOrderData.value = state
                    topicOrderLive.value = state
                }
            }, { it.printStackTrace() })
        )
    }

    fun updateTopicCounts(topicIds: List<Int>) {
        baseDisposable.add(
            networkMonitor.getTopicCounts(topicIds).subscribeOn(schedulers.io()).subscribe({ topicCountsMap ->
                topicCountsMap.forEach { entry ->
                    getTopicsList().value?.forEach { topic ->
                        if (topic.topicId == entry.key.toInt()) {
                            topic.topicNewCount = entry.value
                        }
                    }
                }
                // Success is reported even when no topic matched a returned id.
                getTopicCountsLive().value = OperationResult.Success
            }, { it.printStackTrace() })
        )
    }

}
