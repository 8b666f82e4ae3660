package app.topics

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.Navigation
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.onboarding.OnBoardingEvent
import app.report3.ReportSharingViewModel
import app.topic.FilterStore
import app.topic.FiltersUseCase
import app.topic.GetTopicDetailsUseCase
import app.topic.MediaOutletRepository
import app.topic.NewsFeedListingProvider
import app.topic2.TopicState
import app.topicgroup.TopicGroupDirections
import app.util.Event
import app.util.NavigationHelper
import app.util.applySchedulers
import app.util.applySingleSchedulers
import app.util.nowIso8601
import app.util.subscribeSafely
import app.util.subscribeSingleSafely
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.DeliveryUserPermission
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import java.lang.reflect.Type
import topics.ui.Outcome
import notifications.NotificationChecker

/**
 * Most collaborators and LiveData fields are lateinit. Any method that touches one before it is
 * assigned throws UninitializedPropertyAccessException.
 */
class TopicViewModel : ReportSharingViewModel() {

    private lateinit var contactRepository3: NewsFeedListingProvider
    private lateinit var topicRepository3: GetTopicDetailsUseCase
    private lateinit var topicRepository: UserSessionStore
    private lateinit var appSettings: ReportLocalRepository
    private lateinit var mediaOutletRepository: MediaOutletRepository
    private lateinit var connectivityChecker2: NotificationChecker
    private lateinit var filterRepository: FilterStore
    private lateinit var filterOptionsProvider: FiltersUseCase

    private var commentatorMode: MutableLiveData<FilterMode> = MutableLiveData()

    private lateinit var dataLoading: MutableLiveData<Boolean>
    private var editMode = false
    private var pushNotifications: List<TopicPushNotification> = ArrayList()
    private var notificationSettings: TopicNotificationSettings? = null

    private lateinit var analytics2: AnalyticsTracker
    private lateinit var analytics6: AnalyticsTracker


    private var selectedGroup: TopicGroup? = null
    private var editable = false

    lateinit var topicGroups: List<TopicGroup>

    private lateinit var groupFilteredOrders: MutableLiveData<TopicOrderState>
    private lateinit var deleteState: MutableLiveData<TopicOrderState>

    private lateinit var topicsList: MutableLiveData<List<Topic>>

    private lateinit var newsFeedListing: LiveData<Listing<NewsFeed>>
    private lateinit var allTopicsListing: LiveData<Listing<NewsFeed>>

    private lateinit var pendingEvent: MutableLiveData<TopicState>

    private lateinit var topicFilter: FilterItemSelected
    private lateinit var topicDetail: MutableLiveData<TopicDetail>
    private lateinit var keywordLive: MutableLiveData<String>

    private lateinit var selectedTopic: MutableLiveData<Topic>
    private lateinit var topicOrderState: MutableLiveData<TopicOrderState>

    private lateinit var createTopic: MutableLiveData<CreateTopic>
    private lateinit var isTopicUpdating: MutableLiveData<Boolean>

    private lateinit var navigationEvent: MutableLiveData<Outcome>

    private lateinit var createTopicResult: MutableLiveData<Event<Boolean>>
    private lateinit var createTopicResultLive: LiveData<Event<Boolean>>

    private lateinit var deleteTopicLive: MutableLiveData<Event<Boolean>>

    private lateinit var contactsVisible: MutableLiveData<Event<Boolean>>
    private lateinit var contactsHint: MutableLiveData<Event<Boolean>>
    private lateinit var contactsVisibleData: LiveData<Event<Boolean>>


    /**
     * These two are nullable, so every ?.value update is silently skipped until they are assigned.
     */
    private var contactsChanged: MutableLiveData<Boolean>? = null
    private var isGroupRenaming: MutableLiveData<Boolean>? = null

    private lateinit var topicVisibility: MutableLiveData<TopicVisibility>
    private lateinit var originalPushNotifications: List<TopicPushNotification>

    private var sortOption: SortSelection? = null

    private var selectedContacts = ArrayList<Contact>()
    private var isAutomated = false

    private var briefs: List<Brief>? = null

    var deliveryUsers: List<DeliveryUser>? = null

    var locationMap: Map<String, List<Location>>? = null
    private lateinit var loadingState2: MutableLiveData<Event<OnBoardingEvent>>

    enum class TopicVisibility {
        PRIVATE, SHARED;

        val analyticsName: String
            get() = when (this) {
                PRIVATE -> "Topic Private"
                SHARED -> "Topic Shared"
            }

        val visibilityValue: Int
            get() = when (this) {
                PRIVATE -> 1
                SHARED -> 2
            }
    }

    enum class FilterMode {
        INCLUDE, EXCLUDE, NONE;

        val intValue: Int
            get() = when (this) {
                INCLUDE -> 1
                EXCLUDE -> 2
                NONE -> 0
            }
    }

    fun getEmptyStateVisibleData(): LiveData<Event<Boolean>> {
        return this.createTopicResultLive
    }

    fun getContactsVisibleData(): LiveData<Event<Boolean>> {
        return this.contactsVisibleData
    }

    fun getSortState(): MutableLiveData<TopicState> {
        return this.pendingEvent
    }

    fun getSourceFilterEnabled(): MutableLiveData<Boolean> {
        return this.isTopicUpdating
    }

    fun getDataLoading(): MutableLiveData<Boolean> {
        return this.dataLoading
    }

    fun getContactsChanged(): MutableLiveData<Boolean>? {
        return this.contactsChanged
    }

    fun getCommentatorMode(): MutableLiveData<FilterMode> {
        return this.commentatorMode
    }

    fun getAnalyticsTracker(): AnalyticsTracker {
        return this.analytics6
    }

    fun getBriefs(): List<Brief>? {
        return this.briefs
    }

    fun isEditable(): Boolean {
        return this.editable
    }

    fun getTopics(): MutableLiveData<List<Topic>> {
        return this.topicsList
    }

    fun getOriginalPushNotifications(): List<TopicPushNotification> {
        return this.originalPushNotifications
    }


    @SuppressLint("CheckResult")
    fun loadTopicDetail(topicId: Int) {
        topicRepository3.getTopicDetails(topicId.toString())
            .observeOn(schedulers.ui())
            .doOnError(ErrorLoggerRef)
            .subscribe({ topicsList ->
                if (topicsList.isNotEmpty()) {
                    val topic = topicsList.firstOrNull { it.topicId == topicId }

                    if (topic != null) {
                        // 1 = include, 0 = exclude, -1 = no filter
                        when {
                            // The include list is checked first, so a topic with both include and
                            // exclude commentators is treated as include. This 1/0/-1 encoding
                            // differs from FilterMode.intValue, which uses 1/2/0.
                            topic.commentatorList.isNotEmpty() -> topic.commentatorType = 1
                            topic.excludedCommentatorIdList.isNotEmpty() -> topic.commentatorType =
                                0
                            else -> topic.commentatorType = -1
                        }

                        when {
                            topic.sourceIdList.isNotEmpty() -> topic.sourceIdType = 1
                            topic.excludedSourceIdList.isNotEmpty() -> topic.sourceIdType = 0
                            else -> topic.sourceIdType = -1
                        }

                        topicDetail.postValue(topic)
                    }

                    // The topic is cached only when it is not already present, so repeated loads
                    // never add duplicates.
                    if (findTopicDetail(topicId) == null) {

                        topicsList.firstOrNull { it.topicId == topicId }?.let {
                            topicDetails.add(it)
                        }
                    }
                }
            }, IgnoreTopicDetailsError)
    }


    /**
     * Duplicate contacts are dropped by id, keeping the first occurrence. In edit mode the cleaned
     * list goes into the include or exclude commentator list chosen by contactType; with NONE
     * neither list changes, but the topic is still flagged as edited. Outside edit mode the full
     * list, duplicates included, is stored as JSON on the draft, and a null list leaves the stored
     * contacts untouched.
     */
    fun updateContacts(list: List<Contact>?) {
        val filteredList = list?.distinctBy { it.id }

        if (editMode) {
            topicDetail.value?.let { topicDetail ->
                filteredList?.let {
                    when (contactType) {
                        FilterMode.INCLUDE -> {
                            if (list != null) {
                                topicDetail.commentatorList = it
                            } else {
                                topicDetail.commentatorList = emptyList()
                            }
                        }
                        FilterMode.EXCLUDE -> {
                            if (list != null) {
                                topicDetail.excludedCommentatorIdList = it
                            } else {
                                topicDetail.excludedCommentatorIdList = emptyList()
                            }
                        }
                        else -> {

                        }
                    }

                    topicDetail.edited = true
                    this.topicDetail.value = topicDetail

                    selectedContacts = it.toCollection(ArrayList())

                    // With an empty selection the contacts views are hidden and the empty-state
                    // events fire; any selection reverses all four flags.
                    if (selectedContacts.size == 0) {
                        createTopicResult.value = Event(true)
                        deleteTopicLive.value = Event(true)
                        contactsVisible.value = Event(false)
                        contactsHint.value = Event(false)
                    } else {
                        contactsVisible.value = Event(true)
                        contactsHint.value = Event(true)
                        createTopicResult.value = Event(false)
                        deleteTopicLive.value = Event(false)
                    }
                }
            }
        } else {
            var contacts = ""
            if (list != null) {
                contacts = GsonBuilder().create().toJson(list)
            }

            createTopic.value?.let { topic ->
                if (list != null) {
                    topic.selectedContacts = contacts
                }

                topicRepository.setCreateTopic(topic)
                contactsChanged?.value = true
            }
        }

        val filters = filterOptionsProvider.getFilters()
        // The flag on filter index 2 stays set unless the list is null and no contacts remain
        // selected. selectedContacts is only refreshed in edit mode, so outside it this check uses
        // whatever the last edit left.
        filters[2].setSet(!(list == null && selectedContacts.isEmpty()))
        filterRepository.updateFilters(filters)
        contactsChanged?.value = true
    }

    /**
     * In edit mode users come from topicShareDetails: isAdministrator == 1 maps to the admin title
     * and any other value to viewer. sharedUsers starts as the same list object as users, so those
     * additions are returned. In create mode an empty JSON string is skipped and an empty list is
     * returned.
     */
    fun loadSharedUsers(): List<DeliveryUser> {
        val users = ArrayList<DeliveryUser>()
        var sharedUsers: List<DeliveryUser> = users
        if (editMode) {
            topicDetail.value?.let {
                it.topicShareDetails.map { user ->
                    DeliveryUser(
                        user.userId,
                        user.displayName,
                        if (user.isAdministrator == 1) DeliveryUserPermission.ADMIN.title else DeliveryUserPermission.VIEWER.title,
                        user.isNew
                    )
                }.forEach(users::add)
            }
        } else {
            createTopic.value?.let { topic ->
                if (topic.selectedSharedUsers.isNotEmpty()) {
                    val type: Type =
                        object : TypeToken<List<DeliveryUser>>() {}.type
                    sharedUsers = GsonBuilder().create()
                        .fromJson(topic.selectedSharedUsers, type)
                }
            }
        }

        // Duplicates are removed by userId (first one wins), then users are sorted by display
        // name, ignoring case.
        return sharedUsers.distinctBy { it.userId }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName })
    }

    fun updateSentiments(list: List<Sentiment>) {
        if (editMode) {
            topicDetail.value?.let { topicDetail ->
                var sentimentList = ""
                list.forEach { sentiment ->
                    sentimentList += "${sentiment.apiValue},"
                }

                // The trailing comma is trimmed, so sentiments with apiValues x and y give "x,y",
                // and an empty list gives "". Unlike updateContacts, this path does not mark the
                // topic as edited.
                topicDetail.sentimentTypes = if (sentimentList.isNotEmpty() && sentimentList.endsWith(
                        ","
                    )
                ) sentimentList.dropLast(1) else sentimentList
            }
        } else {
            val sentimentList = GsonBuilder().create().toJson(list)
            createTopic.value?.let { topic ->
                topic.selectedSentiments = sentimentList

                topicRepository.setCreateTopic(topic)
            }
        }

        val filters = filterOptionsProvider.getFilters()
        // The flag on filter index 4 is set whenever at least one sentiment is chosen.
        filters[4].setSet(!list.isEmpty())
        filterRepository.updateFilters(filters)

        isGroupRenaming?.value = true
    }

    val allSentiments: List<Sentiment>
        get() {
            // A new list is built on each access, in a fixed order: neutral, positive, negative,
            // not scored.
            val allSentimentList = ArrayList<Sentiment>()
            allSentimentList.add(Sentiment.NEUTRAL)
            allSentimentList.add(Sentiment.POSITIVE)
            allSentimentList.add(Sentiment.NEGATIVE)
            allSentimentList.add(Sentiment.NOT_SCORED)

            return allSentimentList
        }

    fun setSortOption(sortOption: SortSelection?) {
        this.sortOption = sortOption
    }


    fun openTopic(view: View, topic: Topic, selectedGroupName: String) {
        // The visit time is stored under the topic id as an ISO-8601 string.
        topicRepository.setCustomValue(
            topic.topicId.toString(),
            nowIso8601()
        )

        topicFilter.setTopicFilterDefault(true)

        keywordLive.value?.let {
            setKeyword(it)
        }

        findTopicDetail(topic.topicId)?.let {
            val mediaTypes = ArrayList<FilterItem>()
            // mediaTypeIdList is comma-separated, so "1,3" yields up to two filter items. Ids with
            // no matching FilterItem are skipped, and a non-numeric id makes toInt throw.
            if (it.mediaTypeIdList.isNotEmpty()) {
                it.mediaTypeIdList.split(",")
                    .forEach { id ->
                        FilterItem.fromMediaType(MediaType.ofValue(id.toInt()))?.let { mediaType ->
                            mediaTypes.add(mediaType)
                        }
                    }

                topic.mediaTypeList = mediaTypes
            }
        } ?: run {
            loadTopicDetail(topic.topicId)
        }


        selectedTopic.value = topic
        markTopicVisited(topic)

        val action = if (isAutomated) TopicGroupDirections.actionOpenTopic() else TopicNavigation.actionOpenTopic()

        NavigationHelper.navigate(Navigation.findNavController(view), action)

        analytics2.trackAction(
            "Tap - Topic",
            EventParams().withScreenName("Topics")
        )
    }

    fun setSelectedGroup(group: TopicGroup?) {
        this.selectedGroup = group
    }


    fun loadPushNotifications() {
        navigationEvent.value = Outcome.Loading

        disposables.a(mediaOutletRepository.getPushNotifications().p(schedulers.ui()).r({ topicPushNotifications ->
            topicPushNotifications?.let {
                val filteredList = it.toMutableList()
                // removeAll matches by equals, so only notifications not already in
                // originalPushNotifications are kept. That list must be assigned first, or this
                // throws. Loading is posted to navigationEvent, while Ready goes to
                // subscriberState.
                filteredList.removeAll(originalPushNotifications)

                pushNotifications = filteredList
                subscriberState.value = Outcome.Ready
            }
        }, IgnorePushNotificationsError))
    }

    fun selectGroup(groupId: Int) {
        // An unknown id leaves all state unchanged, but the tap is still logged. Filtering only
        // happens when the order state holds content.
        val group = topicGroups.filter { it.id == groupId }.firstOrNull()

        group?.let {
            selectedGroup = group
            // The selection time is keyed by the group name, not its id.
            topicRepository.setCustomValue(group.name, nowIso8601())

            when (topicOrderState.value) {
                is TopicOrderState.Content -> {
                    topicOrderState.value?.let {
                        val groupFiltered = (it as TopicOrderState.Content).topicOrder.filter { topicOrderItem ->
                            topicOrderItem.groupId == group.id
                        }.toMutableList()

                        groupFilteredOrders.value = TopicOrderState.Content(groupFiltered)
                        deleteState.value = TopicOrderState.Content(groupFiltered)
                        keywordLive.value = group.name
                    }
                }
            }
        }

        logGroupTap()
    }


    fun setNotificationSettings(notificationSettings: TopicNotificationSettings) {
        this.notificationSettings = notificationSettings
    }


    fun filterTopics(
        topicGroupId: Int,
        searchText: String
    ): List<TopicOrderData> {
        val fitered = ArrayList<TopicOrderData>()
        val value = topicOrderState.value

        // Any state other than Content yields an empty list. A new list is returned on every call.
        if (value is TopicOrderState.Content) {
            fitered.addAll(value.filterTopics(topicGroupId, searchText))
        }

        return fitered
    }


    fun onContactsAccessChanged(isEnabled: Boolean) {
        // Enabling is saved only when system notifications are allowed; otherwise the user is sent
        // to settings and nothing is saved. Disabling is always saved.
        if (isEnabled) {
            if (connectivityChecker2.areNotificationsEnabled()) {
                saveNotificationSetting(true)
            } else {
                loadingState2.value = Event(OnBoardingEvent.OpenSettings)
            }
        } else {
            saveNotificationSetting(false)
        }
    }

    enum class CreateTopicMode {
        AUTOMATED, EMPTY;

        /**
         * Creation mode is sent as an int flag: 1 for automated, 0 for empty.
         */
        val automatedFlag: Int
            get() = when (this) {
                AUTOMATED -> 1
                EMPTY -> 0
            }

        val analyticsName: String
            get() = when (this) {
                AUTOMATED -> "Tap - Create Topic Automated"
                EMPTY -> "Tap - Create Topic Empty"
            }
    }

    fun setPushNotifications(pushNotifications: List<TopicPushNotification>) {
        this.pushNotifications = pushNotifications
    }

    fun loadNewsFeedReports(newsFeeds: List<NewsFeed>) {
        // Two steps: reports are looked up by media item id, then their items by report id. The
        // inner subscription is added to the same disposables, so clearing the model cancels both.
        disposables.a(appSettings.getReportsByMediaItemIds(newsFeeds.map {
            it.mediaItemId
        }).applySingleSchedulers(schedulers).subscribeSingleSafely { reports ->
            disposables.a(
                appSettings.getReportItemsByReportIds(
                    reports.map { report -> report.id }
                ).applySchedulers(schedulers).subscribeSafely(SaveFeedsAction(newsFeeds, this))
            )
        })
    }

    fun updateTopicVisibility() {
        createTopic.value?.let {
            // Only 2 means shared; any other value, including an unset one, maps to PRIVATE,
            // matching TopicVisibility.visibilityValue.
            if (it.topicVisibility == 2) {
                topicVisibility.value = TopicVisibility.SHARED
            } else {
                topicVisibility.value = TopicVisibility.PRIVATE
            }
        }
    }


    override fun onCleared() {
        super.onCleared()

        // A listing may never have been emitted, and clear is optional, so both are null-checked
        // before invoking.
        newsFeedListing.value?.let {
            it.clear?.invoke()
        }

        allTopicsListing.value?.let {
            it.clear?.invoke()
        }
    }


    enum class BriefScope {
        ALL_BRIEFS, INDIVIDUAL_BRIEFS;

        /**
         * Brief scope is sent as an int: 1 for all briefs, 2 for individual briefs.
         */
        val intValue2: Int
            get() {
                return when (this) {
                    ALL_BRIEFS -> return 1
                    INDIVIDUAL_BRIEFS -> return 2
                }
            }
    }


    private enum class Greeting(val greeting: String) {
        MORNING("Good morning"), AFTERNOON("Good afternoon"), EVENING("Good evening"), ELSE("Hello")
    }
}
