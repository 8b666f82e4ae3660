package app.topics

import androidx.lifecycle.MutableLiveData
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.data.network.models.request.TopicNotificationRequest
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import app.topic.TopicLastVisitedUseCase
import app.topic.UpdateTopicOrderUseCase
import app.topic.TopicsByFilterUseCase
import app.topic.FiltersUseCase
import usecases.SaveFiltersUseCase
import app.topic.DeleteTopicUseCase
import usecases.EnableTopicNotificationUseCase
import app.topic.ActiveTopicAlertsLoader
import app.topic.DisableTopicNotificationUseCase
import app.report3.ReportSharingViewModel
import app.mapper.TopicDetailMapper
import app.mapper.NotificationSettingsMapper
import app.analytics.AnalyticsTracker
import notifications.NotificationEvent
import notifications.NotificationSettingsResult
import notifications.SaveNotificationState
import app.topics.TopicGroupState
import search.SearchState
import sorting.SortState
import app.topic.FilterStore
import app.domain.repository.UserSessionStore
import app.util.Event
import app.util.Resource
import util.getCurrentTimeMillis
import app.onboarding.OnBoardingEvent
import java.util.Timer

class TopicViewModel(
    private val topicsByFilterUseCase: TopicsByFilterUseCase,
    private val filterRepository: FilterStore,
    private val userSessionStore: UserSessionStore,
    private val updateTopicOrderUseCase: UpdateTopicOrderUseCase,
    private val enableTopicNotificationUseCase: EnableTopicNotificationUseCase,
    private val activeTopicAlertsLoader: ActiveTopicAlertsLoader,
    private val disableTopicPushNotificationUseCase: DisableTopicNotificationUseCase,
    private val recipientsMapper: NotificationSettingsMapper,
    private val topicDetailMapper: TopicDetailMapper,
    private val topicLastVisitedUseCase: TopicLastVisitedUseCase,
    private val saveFiltersUseCase: SaveFiltersUseCase,
    private val filterOptionsProvider: FiltersUseCase,
    private val deleteTopicUseCase: DeleteTopicUseCase,
    private val analyticsTracker: AnalyticsTracker
) : ReportSharingViewModel() {

    private enum class Greeting constructor(private val greeting: String) {
        MORNING("Good morning"),
        AFTERNOON("Good afternoon"),
        EVENING("Good evening"),
        /**
         * ELSE is the fallback greeting, used when no time-of-day phrase applies.
         */
        ELSE("Hello");

        fun getGreeting() = greeting
    }

    /**
     * Declaration order differs from the keys, so use getIntValue rather than ordinal. NONE is 0
     * and INCLUDE is 1.
     */
    enum class FilterMode(private val key: Int) {
        INCLUDE(1),
        EXCLUDE(2),
        NONE(0);

        fun getIntValue() = key
    }

    /**
     * Keys start at 1, so ordinal is one lower than the value getIntValue2 returns.
     */
    enum class BriefScope(private val key: Int) {
        ALL_BRIEFS(1),
        INDIVIDUAL_BRIEFS(2);

        fun getIntValue2() = key
    }

    /**
     * Null and empty both mean no delivery users, as applyEmailRecipients checks with
     * isNullOrEmpty.
     */
    private var deliveryUsers: List<DeliveryUser>? = emptyList()
    private var previousActivity: PreviousActivity? = null
    private var isLoading = false
    private var editMode = false

    val lastVisitedDateState = MutableLiveData<TopicsLastVisitedDateState>()
    private val topicListState = MutableLiveData<TopicListState>()
    private val filteredTopicListState = MutableLiveData<TopicListState>()
    private val debounceTimer = Timer()
    private val topicOrderState = MutableLiveData<TopicOrderState>()
    private val topicGroupState = MutableLiveData<TopicGroupState>()
    private val notificationEvent = MutableLiveData<NotificationEvent>()
    val topicStatus = MutableLiveData<NotificationSettingsResult>()
    private val saveNotificationState = MutableLiveData<SaveNotificationState>()
    var pushNotifications: MutableList<TopicPushNotification> = ArrayList()
    private var originalPushNotifications: List<TopicPushNotification> = ArrayList()
    private var notificationSettings = TopicNotificationSettings()
    private var isEmailLoading = MutableLiveData<Boolean>()
    private var isEmailEnabled = MutableLiveData<Boolean>()
    private var followEnabled = MutableLiveData<Boolean>()
    private var searchState = MutableLiveData<SearchState>()
    private var sortState = MutableLiveData<SortState>()
    private val showOnBoarding = MutableLiveData<Event<OnBoardingEvent>>()
    private val lastVisitedDate = MutableLiveData<String>()
    private val errorMessage = MutableLiveData<String>()
    private val groupNameEvent = MutableLiveData<Event<String>>()
    private val createTopicState = MutableLiveData<Resource<String>>()

    private fun deleteTopicNotifications(topic: Topic) {
        // filter builds a separate list, so removing entries from pushNotifications in the
        // callbacks does not disturb the loop below.
        val removeNotifications =
            pushNotifications.filter { it.topicId == topic.topicId.toString() }
                .toList()

        // Counts finished requests; success is posted once the last one has completed
        var counter = 0
        // With no matching notifications, no request is sent and topicStatus is never set, so an
        // observer waiting on it gets no result.
        removeNotifications.forEach { notification ->
            disposables.add(
                disableTopicPushNotificationUseCase.disableNotification(
                    notification.savedSearchId,
                    filterRepository.getCoverageFilter()
                ).observeOn(schedulers.main())
                    .subscribe({
                        pushNotifications.remove(notification)
                        // Callbacks run on the main thread, so the counter is never updated
                        // concurrently. With three notifications, the third success sees counter
                        // 2, and 2 + 1 == 3 posts Success.
                        if (counter + 1 == removeNotifications.size) topicStatus.value =
                            NotificationSettingsResult.Success
                        else counter++
                    }, {
                        // A failed request never advances the counter, so after any failure
                        // Success is never posted, even if the other requests succeed.
                        topicStatus.value =
                            NotificationSettingsResult.Error(it as Exception)
                    })
            )
        }
    }

    private fun updateTopicLastVisited(topic: Topic) {
        val visitedTime = getCurrentTimeMillis()
        val state = lastVisitedDateState.value
        // Without loaded visit dates nothing is saved, because sending a map with only this topic
        // would drop the other entries.
        if (state is TopicsLastVisitedDateState.Success) {
            // The copy keeps the stored state unchanged until the server accepts the new map; it
            // is written back only in the success callback.
            val visitedDates = state.visitedDates.toMutableMap()
            visitedDates[topic.topicId.toString()] = visitedTime
            disposables.add(
                topicLastVisitedUseCase.updateLastVisited(visitedDates)
                    .observeOn(schedulers.main())
                    .doOnError { it.printStackTrace() }
                    .subscribe({
                        (lastVisitedDateState.value as TopicsLastVisitedDateState.Success).visitedDates =
                            visitedDates
                        // The visited topic has no unread items any more
                        topics.value?.forEach { item ->
                            if (item.topicId == topic.topicId) {
                                item.topicNewCount = 0
                            }
                        }
                    }, { it.printStackTrace() })
            )
        }
    }

    private fun sendTopicNotification(topic: Topic) {
        // Loading is posted on the calling thread before the request starts, so observers see it
        // ahead of Success or Error.
        topicStatus.value = NotificationSettingsResult.Loading
        val config = TopicNotificationRequest.NotificationConfig(
            filterRepository.getCoverageFilter(),
            true
        )
        val request = TopicNotificationRequest(
            topicId = topic.topicId.toString(),
            isEnabled = true,
            topicName = topic.topicName,
            notificationConfig = config
        )

        disposables.add(
            enableTopicNotificationUseCase.enableNotification(request)
                .observeOn(schedulers.main())
                .subscribe({
                    topicStatus.value = NotificationSettingsResult.Success
                }, {
                    topicStatus.value =
                        NotificationSettingsResult.Error(it as Exception)
                })
        )
    }

    private fun applyEmailRecipients(emailNotification: EmailNotificationGetDetailResponse.EmailNotification) {
        // Recipients are only rebuilt once delivery users are known. Otherwise both the recipients
        // and the email flag stay as they were.
        if (!deliveryUsers.isNullOrEmpty()) {
            // Missing internal or external lists count as empty, so one missing side still keeps
            // the other side's recipients.
            notificationSettings.alertDetails.setRecipients(
                recipientsMapper.buildRecipients(
                    emailNotification.alertDetails.internalRecipientsList ?: ArrayList(),
                    emailNotification.alertDetails.externalRecipientsList ?: ArrayList(),
                    deliveryUsers ?: ArrayList()
                )
            )
            isEmailEnabled.value = true
        }
    }

    private fun topicNames(topics: List<Topic>): List<String> {
        val list = ArrayList<String>()
        for (topic in topics) {
            list.add(topic.topicName)
        }
        return list
    }

    private fun updateSearchHint(text: String) {
        val filtersList = filterOptionsProvider.getFilters()
        // The fourth filter entry is flagged while a search text is set
        val searchFilter = filtersList[3]
        // Precondition: the filter list has at least four entries. The whole list is saved again,
        // not just the changed entry.
        searchFilter.isSet = text.isNotEmpty()
        saveFiltersUseCase.saveFilters(filtersList)
    }

    private fun loadFilteredTopics(
        topics: List<Topic>,
        filter: FilterItemSelected,
        overwriteFirst: Boolean = false
    ) {
        disposables.add(
            topicsByFilterUseCase.getTopicsByFilter(
                topics, false, filter, filterRepository.getSelectedFilters(), overwriteFirst
            )
                .observeOn(schedulers.main())
                .subscribe({ state ->
                    if (overwriteFirst) filteredTopicListState.value = state
                    else topicListState.value = state
                }, {
                    it.printStackTrace()
                })
        )
    }
}
