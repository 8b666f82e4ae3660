package app.topics

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.MoveTopicToGroupResponse
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import app.analytics.AnalyticsTracker
import app.domain.repository.UserSessionStore
import app.feed.LoadResult
import app.filter.FilterOptions.FilterItem
import app.filter2.FilterLoader
import app.logging.Logger
import app.mapper.NotificationSettingsMapper
import app.notification.NotificationEvent
import app.report3.ReportSharingViewModel
import app.topic.FilterStore
import app.topic.FiltersUseCase
import app.topic.MediaOutletRepository
import app.topic.MoveTopicUseCase
import app.topic.TopicEmailNotifier
import app.topic.TopicsLastVisitedUseCase
import app.topic.TopicsUseCase
import app.topicdetail.TopicDetailUseCase

class TopicViewModel(
    private val topicRepository: UserSessionStore,
    private val emailUseCase: TopicEmailNotifier,
    private val mediaOutletRepository: MediaOutletRepository,
    private val context: Context,
    private val locationMapper: NotificationSettingsMapper,
    private val moveTopicUseCase: MoveTopicUseCase,
    private val topicsLastVisitedUseCase: TopicsLastVisitedUseCase,
    private val useCase: TopicDetailUseCase,
    private val topicsUseCase: TopicsUseCase,
    private val filterRepository: FilterStore,
    private val filterOptionsProvider: FiltersUseCase,
    private val feedFiltersUseCase: FilterLoader,
    private val analytics: AnalyticsTracker
) : ReportSharingViewModel() {

    private var deliveryUsers: List<DeliveryUser>? = null
    private var locationMap: Map<String, List<Location>>? = null
    private var selectedGroup: TopicGroup? = null
    private var editMode: Boolean = false
    private var briefs: List<Brief>? = null
    private var createTopicOption = MutableLiveData<CreateTopicMode>()
    private val topicsLastVisitedState = MutableLiveData<VisitedTopicsState>()
    private val selectedTopic = MutableLiveData<Topic>()
    private val topicDetail = MutableLiveData<TopicDetail>()
    private val filterState = MutableLiveData<UiState>()
    private val contactsState = MutableLiveData<LoadResult>()
    private val topicsList = MutableLiveData<List<Topic>>()
    private var filteredTopicGroups: MutableList<TopicGroup> = mutableListOf()
    private val topicsState = MutableLiveData<TopicOrderState>()
    private var createSuccess: MutableLiveData<Boolean>? = null
    private var commentatorMode = MutableLiveData<FilterMode>()
    private val topicVisibility = MutableLiveData<TopicVisibility>()
    private val createTopic = MutableLiveData<CreateTopic>()
    private val briefHeaderOption = MutableLiveData<BriefScope>()
    private val topicActionState = MutableLiveData<TopicActionState>()
    private val contactSearchState = MutableLiveData<NotificationEvent>()
    private var topicPushNotifications: List<TopicPushNotification>? = null
    private var notificationSettings = TopicNotificationSettings()
    private var cancelEnabled = MutableLiveData<Boolean>()

    fun applyEmailFilters(emailNotification: EmailNotificationGetDetailResponse.EmailNotification) {
        // Locations are filled from the email's states only once, when a region map is present and
        // no locations are chosen yet, so an existing choice is never overwritten.
        if (!locationMap.isNullOrEmpty() && notificationSettings.filters.locations.isNullOrEmpty()) {
            notificationSettings.filters.locations = locationMapper.findLocationsByState(
                emailNotification.filters.stateTextList ?: "",
                locationMap ?: emptyMap()
            )
            cancelEnabled.value = true
        }
    }


    fun setBriefs(briefs: List<Brief>?) {
        this.briefs = briefs
    }

    fun countSelectedFilters(filterList: List<FilterItem>?): Int {
        var filterCount = 0
        // Counts only items whose isSet() is true; a null list gives 0.
        filterList?.listIterator()?.forEach { f ->
            if (f.isSet()) {
                filterCount++
            }
        }
        return filterCount
    }

    fun setDeliveryUsers(list: List<DeliveryUser>?) {
        deliveryUsers = list
    }

    fun getSelectedTopic() = selectedTopic

    fun setLocationsByRegion(locationMap: Map<String, List<Location>>?) {
        this.locationMap = locationMap
    }


    fun sendEmail(emailNotification: EmailNotificationGetDetailResponse.EmailNotification) {
        contactSearchState.value = NotificationEvent.Sending
        disposables.add(
            emailUseCase.enableEmailNotification(emailNotification)
                .observeOn(schedulers.scheduler)
                .subscribe(
                    { getEmailState().value = NotificationEvent.Sent },
                    { getEmailState().value = NotificationEvent.Failure(it as Exception) })
        )
    }

    fun loadFilters() {
        contactsState.value = LoadResult.Idle
        disposables.add(
            feedFiltersUseCase.load()
                .observeOn(schedulers.scheduler)
                .subscribe(
                    {
                        applyFilter(it)
                        getContactsState().value = LoadResult.Loading
                    },
                    { getContactsState().value = LoadResult.LoadFailure(it as Exception) }
                )
        )
    }

    fun getTopicDetail(): MutableLiveData<TopicDetail> = topicDetail

    fun loadTopicsLastVisited() {
        disposables.add(
            topicsLastVisitedUseCase.topicsLastVisited()
                .observeOn(schedulers.scheduler)
                .subscribe(
                    { topicsLastVisitedDate ->
                        getTopicsLastVisited().value = VisitedTopicsState.Loaded(topicsLastVisitedDate.toMap())
                    },
                    { Logger.log(it) }
                )
        )
    }

    fun moveTopicsToGroup(
        selectedTopics: List<Topic>,
        newGroup: TopicGroup?,
        oldGroup: TopicGroup?,
        i: Int
    ) {
        // i is the index of the next topic to move, so callers start at 0; once every topic has
        // been moved one at a time, the local state and messages are updated below.
        if (i == selectedTopics.size) {
            if (oldGroup != null) {
                // If every cached topic of the old group was among those moved, the group is empty
                // and is dropped from filteredTopicGroups.
                val topicsFromGroup = topicsList.value?.filter { it.topicGroupId == oldGroup.id }
                if (topicsFromGroup != null && topicsFromGroup.size == selectedTopics.size) {
                    filteredTopicGroups.remove(oldGroup)
                }
            }
            // The cached Topic objects are edited in place, so the list shows the new group
            // without a reload; -1 marks a topic with no group.
            topicsList.value?.filter { it.topicId in selectedTopics.map { it.topicId } }?.forEach {
                it.topicGroupId = newGroup?.id ?: -1
            }
            val successMessage = if (newGroup != null ) {
                // The count is passed twice, once to choose the plural form and once as the format
                // argument.
                context.resources.getQuantityString(R.plurals.success_move_topic_to_group, selectedTopics.size, selectedTopics.size) + " '${newGroup.name}'"
            } else {
                if (selectedTopics.size > 1) {
                    // Several topics are reported by count and a single topic by name.
                    context.getString(R.string.specific_topic_removed_from_group_plural, topicNames(selectedTopics).size, oldGroup?.name)
                } else {
                    context.getString(R.string.specific_topic_removed_from_group_singular, topicNames(selectedTopics).joinToString(", "), oldGroup?.name)
                }
            }
            filterState.value = UiState.Message(successMessage)
            applyTopicOrderChange(selectedTopics, newGroup, selectedGroup, TopicOrderAction.SORT_ORDER_MOVE_TOPICS)
        } else {
            val atomicIndex = i
            disposables.add(
                moveTopicUseCase.moveToGroup(selectedTopics.get(atomicIndex).topicId, newGroup?.id ?:-1)
                    .observeOn(schedulers.scheduler)
                    .subscribe(
                        { response ->
                            if ((response as MoveTopicToGroupResponse).success) {
                                // Moves run one after another, and the chain stops at the first
                                // failure, so topics before the failed one stay moved on the
                                // server.
                                moveTopicsToGroup(selectedTopics, newGroup, oldGroup, i +1)
                            } else {
                                getGreetingData().value = UiState.Failure(Exception("Moving Topics To Group Failed"))
                            }
                        },
                        {
                            Logger.log(it)
                            getGreetingData().value = UiState.Failure(it as Exception)
                        }
                    )
            )
        }
    }

    //updates source outlet types
    fun updateSourceOutlets(includeExcludeType: FilterMode, outlets: List<MediaOutlet>?) {
        // In edit mode the loaded TopicDetail is changed; otherwise the draft CreateTopic is
        // changed and saved to the store.
        if (editMode) {
            topicDetail.value?.let { topic ->
                when (includeExcludeType) {
                    FilterMode.INCLUDE -> {
                        // sourceIdType uses 1 for include and 0 for exclude, which differs from
                        // FilterMode.getIntValue, where exclude is 2.
                        topic.sourceIdType = 1
                        outlets?.onEach { it.sourceName = it.name }?.let {
                            topic.sourceIdList = it
                        } ?: run {
                            if (topic.excludedSourceIdList.isEmpty()) Unit else topic.sourceIdList =
                                topic.excludedSourceIdList
                        }
                        topic.excludedSourceIdList = emptyList()
                    }
                    FilterMode.EXCLUDE -> {
                        topic.sourceIdType = 0
                        outlets?.onEach { it.sourceName = it.name }?.let {
                            topic.excludedSourceIdList = it
                        } ?: run {
                            if (topic.sourceIdList.isEmpty()) Unit else topic.excludedSourceIdList =
                                topic.sourceIdList
                        }
                        topic.sourceIdList = emptyList()
                    }
                    else -> {/* Do nothing*/
                    }
                }
                topic.edited = true
                topicDetail.postValue(topic)
                createSuccess?.value = true
            }
        } else {
            // The empty string is never stored; outletsJson is only read when outlets is non-null.
            val outletsJson = if (outlets != null) {
                val gson = GsonBuilder().create()
                gson.toJson(outlets)
            } else ""
            createTopic.value?.let {
                val filterItems = filterOptionsProvider.getFilters()
                if (outlets != null) {
                    it.selectedMediaOutlet = outletsJson
                    // The filter at index 1 is marked set whenever outlets are given and cleared
                    // otherwise; filterItems must hold at least two entries.
                    filterItems[1].setSet(true)
                }else {
                    filterItems[1].setSet(false)
                }
                it.mediaOutletType = includeExcludeType.getIntValue()
                topicRepository.setCreateTopic(it)
                filterRepository.saveFilters(filterItems)
                createSuccess?.value = true
            }
        }
        commentatorMode.value = includeExcludeType
    }

    fun getSelectedRegionLocations(
        region: String,
        forTopicNotification: Boolean = true
    ): List<Location> {
        // Returns the region's locations that are also selected, in the region's order; an unknown
        // region or a null map gives an empty list.
        var locs = emptyList<Location>()
        // For a topic notification the selection comes from notificationSettings, otherwise from
        // getLocations.
        var selectedLocations =
            if (forTopicNotification) notificationSettings.filters.locations
            else getLocations().toMutableList()

        locationMap?.get(region)?.forEach {
            if (selectedLocations.contains(it)) {
                locs = locs.plus(it)
            }
        }
        return locs
    }




    fun getCurrentGroup(): TopicGroup? = selectedGroup

    fun getCreateTopicOption(): MutableLiveData<CreateTopicMode> = createTopicOption

    fun updateBriefSelection(selectedBriefHeader: BriefScope, briefs: List<Brief>?) {
        // Brief ids are joined with commas, e.g. ids 4 and 7 give "4,7"; null or empty briefs give
        // "".
        var briefIds = ""
        briefs?.listIterator()?.forEach { briefid ->
            briefIds += "${briefid.briefId},"
        }

        briefs?.let {
            // Drops the trailing comma that the loop above always adds after the last id.
            if (briefIds.isNotEmpty() && briefIds.endsWith(","))
                briefIds = briefIds.dropLast(1)
        }
        createTopic.value?.let {
            it.briefHeader = selectedBriefHeader.intValue
            it.selectedIndividualBriefs = briefIds
            topicRepository.setCreateTopic(it)
        }
        briefHeaderOption.value = selectedBriefHeader
    }

    fun setTopicSelected(id: Int, isSelected: Boolean) {
        // An id that is not in the cached list is ignored.
        topicsList.value?.firstOrNull() { it.topicId == id }?.let {
            if (isSelected) sendTopicNotification(it)
            else deleteTopicNotifications(it)
        }
    }

    fun loadTopics() {
        topicsState.value = TopicOrderState.Fetching
        disposables.add(topicsUseCase.getTopics()
            .observeOn(schedulers.scheduler)
            .subscribe(
                { list ->
                    if (list.isEmpty()) {
                        getFilteredAllTopics().value = TopicOrderState.Empty
                        topicsState.value = TopicOrderState.Empty
                    } else {
                        getTopicsList().value = list.toMutableList()
                        reloadTopics()
                    }
                },
                { Logger.log(it) }
            ))
    }

    fun getRegionLocations(region: String) : List<Location>{
        // Returns a new list, so callers can change it without touching locationMap.
        var locations = mutableListOf<Location>()
        locationMap?.get(region)?.let{
            locations.addAll(it)
        }
        return locations
    }

    fun getTopicVisibility(): MutableLiveData<TopicVisibility> = topicVisibility

    fun getTopicsLastVisited(): MutableLiveData<VisitedTopicsState> = topicsLastVisitedState

    private enum class Greeting(val greeting: String) { MORNING("Good morning"), AFTERNOON("Good afternoon"), EVENING("Good evening"), ELSE("Hello") }


    /**
     * value is the automated flag sent with a new topic: 1 for automated, 0 for empty.
     */
    enum class CreateTopicMode(private val value: Int) {
        AUTOMATED(1), EMPTY(0);

        fun getAutomatedFlag(): Int = value

        fun getAnalyticsName(): String {
            return when (this) {
                AUTOMATED -> "Tap - Create Topic Automated"
                EMPTY -> "Tap - Create Topic Empty"
            }
        }
    }

    /**
     * value is the visibility code: 1 for private, 2 for shared.
     */
    enum class TopicVisibility(private val value: Int) {
        PRIVATE(1), SHARED(2);

        fun getVisibilityValue(): Int = value

        fun getAnalyticsName(): String = when (this) {
            PRIVATE -> "Topic Private"
            SHARED -> "Topic Shared"
        }

    }

    enum class BriefScope {
        ALL_BRIEFS,
        INDIVIDUAL_BRIEFS;

        /**
         * 1 selects all briefs and 2 selects the briefs listed in selectedIndividualBriefs.
         */
        val intValue: Int
            get() {
                return when (this) {
                    ALL_BRIEFS -> 1
                    INDIVIDUAL_BRIEFS -> 2
                }
            }
    }

    enum class FilterMode {
        INCLUDE,
        EXCLUDE,
        NONE;

        /**
         * The value stored as mediaOutletType on a new topic: 1 include, 2 exclude, 0 none.
         */
        fun getIntValue(): Int {
            return when (this) {
                INCLUDE -> 1
                EXCLUDE -> 2
                NONE -> 0
            }
        }
    }
}
