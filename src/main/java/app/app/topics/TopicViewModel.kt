package app.topics

import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Report
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import java.util.Calendar
import java.util.Date
import app.onboarding.OnBoardingEvent
import app.report3.ReportSharingViewModel
import repository.NewsFeedRepository
import topic.ApiMediaOutletRepository
import topic.TopicFilterMapper
import topic.TopicsRepository
import app.util.Event
import util.applySingleSchedulers
import util.formatDateUs
import util.subscribeSingle

class TopicViewModel(
    private val repository: TopicsRepository,
    private val purchaseRepository: NewsFeedRepository,
    private val deliveryRepository: ApiMediaOutletRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val filtersRepository: TopicFilterMapper
) : ReportSharingViewModel() {

    companion object {
        private fun totalCountOf(page: Listing<Int>): LiveData<Int> {
            return page.totalItemCount
        }

        private fun totalCountOrNull(page: Listing<Topic>?): LiveData<Int>? {
            return page?.totalItemCount
        }
    }

    private var deliveryUsers: MutableList<DeliveryUser>? = null
    private var selectedGroup: TopicGroup? = null
    private var editMode = false

    private var topicDetails = mutableListOf<TopicDetail>()
    private val selectedTopic = MutableLiveData<Topic>()
    private val topicDetail = MutableLiveData<TopicDetail>()
    private val topicsList = MutableLiveData<MutableList<Topic>>()
    private var topicGroups = mutableListOf<TopicGroup>()
    private val topicOrderState = MutableLiveData<State>()
    private val contactSearchText = MutableLiveData<String>()
    private val leftState = MutableLiveData<TopicListState>()
    private val onBoardingEvent = MutableLiveData<Event<OnBoardingEvent>>()
    private val dateLabel = MutableLiveData<String>()
    private val greeting = MutableLiveData<String>()
    private val errorState = MutableLiveData<Int>()
    private val percentChange = MutableLiveData<String>()
    private val topicCount = MutableLiveData<Int>()
    private val deleteState = MutableLiveData<Event<Boolean?>>()
    private val copyLinkEvent = MutableLiveData<Event<String>>()

    /**
     * This exposes the contactSearchText LiveData itself, so writes to title change it directly.
     */
    val title: MutableLiveData<String>
        get() = contactSearchText

    val availableDeliveryUsers: MutableList<DeliveryUser>
        get() {
            // This works on a copy, so deliveryUsers is never changed. A null user list gives an
            // empty result, and removal relies on DeliveryUser equality.
            val users = mutableListOf<DeliveryUser>()
            users.addAll(deliveryUsers ?: emptyList())
            users.removeAll(sharedUsers)
            return users
        }

    fun saveNewsFeeds(newsFeeds: List<NewsFeed>) {
        val reportsSave = mutableListOf<Report>()
        val feedSave = mutableListOf<NewsFeed>()

        newsFeeds.forEach {
            // Feeds already saved are skipped. When none remain, no request is made and
            // reportListState stays as it is.
            if (!it.isDatabaseSaved) {
                val save = it.isCopyRightRestricted.let { copyRight ->
                    if (copyRight != null) {
                        if (copyRight) {
                            ReportSharingViewModel.restrictedReportType()
                        } else ReportSharingViewModel.unrestrictedReportType()
                    } else ReportSharingViewModel.unrestrictedReportType()
                }

                reportsSave.add(
                    Report(
                        it.mediaItemId,
                        it.prospectId,
                        selectedTopic.value?.topicName ?: "",
                        save,
                        it.topicId
                    )
                )
                feedSave.add(it)
            }
        }

        if (reportsSave.isNotEmpty()) {
            disposables.add(
                purchaseRepository.saveReports(reportsSave)
                    .applySingleSchedulers(schedulers)
                    .subscribeSingle {
                        reportListState.value = ReportSharingViewModel.ReportListState.LIS_SAVED
                        // Feeds are shown only after the save succeeds; nothing here handles a
                        // failed save.
                        feedSave.forEach { feed -> showNewsFeed(feed) }
                    }
            )
        }
    }

    fun getTopicGroups(): MutableList<TopicGroup> {
        return topicGroups
    }

    fun updateGreeting() {
        // postValue is used, so this may be called off the main thread.
        dateLabel.postValue(formatDateUs(Date(), "EEEE, d MMMM"))
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        greeting.postValue(
            when {
                // HOUR_OF_DAY runs from 0 to 23: before 12 is morning, 12 to 16 is afternoon, and
                // 17 onward is evening.
                hour in 0 until 12 -> Greeting.MORNING
                hour in 12 until 17 -> Greeting.AFTERNOON
                hour in 17 until 25 -> Greeting.EVENING
                else -> Greeting.ELSE
            }.getGreeting()
        )
    }

    private fun loadTopicOrder() {
        disposables.add(
            filtersRepository.getTopicOrder()
                .p(schedulers.io())
                .r(
                    { topicOrder ->
                        if (topicOrder.isNotEmpty()) {
                            // Keep only entries whose group or topic is still known
                            val filteredTopicOrder = topicOrder.filter { order ->
                                if (order.isTopicGroup) {
                                    topicGroups.any { it.id == order.id }
                                } else {
                                    val allTopics = getTopicsList().value
                                    // When the topics list has no value yet, every topic entry is
                                    // kept, since there is nothing to check it against; group
                                    // entries are always checked against topicGroups.
                                    allTopics == null || allTopics.any { it.topicId == order.id }
                                }
                            }.toMutableList()

                            // Groups without a header entry get one, moved to the top with their topics
                            topicGroups.forEach { group ->
                                if (!filteredTopicOrder.any { it.isTopicGroup && it.id == group.id }) {
                                    // A group with no header entry has its topic entries pulled
                                    // out and reinserted at the top behind a new header. For
                                    // example [A(g1), B, C(g1)] becomes [g1, A, C, B].
                                    val topicOrderList = filteredTopicOrder.filter { it.groupId == group.id }
                                    if (topicOrderList.isNotEmpty()) {
                                        val groupOrder = mutableListOf<TopicOrderData>()

                                        groupOrder.add(
                                            TopicOrderData(
                                                id = group.id,
                                                label = group.name,
                                                item = "TOPIC_GROUP"
                                            )
                                        )
                                        groupOrder.addAll(topicOrderList)

                                        filteredTopicOrder.removeAll(topicOrderList)
                                        filteredTopicOrder.addAll(0, groupOrder)
                                    }
                                }
                            }

                            // Labels are refreshed from the current group and topic names; an
                            // entry with no match keeps its stored label.
                            filteredTopicOrder.forEach { order ->
                                if (order.isTopicGroup) {
                                    topicGroups.firstOrNull { it.id == order.id }?.let { order.label = it.name }
                                } else {
                                    getTopicsList().value?.firstOrNull { it.topicId == order.id }
                                        ?.let { order.label = it.topicName }
                                }
                            }

                            // The list is saved before it is posted, and both observers receive
                            // the same list instance.
                            settings.saveOrUpdate(filteredTopicOrder)
                            handleLoadingMore(false)
                            topicOrderState.postValue(State.Content(filteredTopicOrder))
                            getFilteredAllTopics().postValue(State.Content(filteredTopicOrder))
                        } else {
                            // An empty stored order posts no content; the summary is refreshed and
                            // handleLoadingMore gets true instead.
                            refreshSummary()
                            handleLoadingMore(true)
                        }
                    }, { e ->
                        val exception = e as Exception
                        topicOrderState.postValue(State.Error(exception))
                        getFilteredAllTopics().postValue(State.Error(exception))
                    }
                )
        )
    }

    private fun removeTopics(topics: List<Topic>) {
        val group = selectedGroup
        if (group != null) {
            val groupTopics = topicsList.value?.filter { it.topicGroupId == group.id }
            // Only the counts are compared. The group leaves topicGroups when as many topics are
            // removed as it holds.
            if (groupTopics != null && groupTopics.size == topics.size) {
                topicGroups.remove(group)
            }
        }
        // The list is changed in place and no new value is set, so observers of topicsList are not
        // notified by this line.
        topicsList.value?.removeAll(topics)
        updateSortOrder(
            topics,
            currentGroup = selectedGroup,
            action = TopicOrderAction.SORT_ORDER_DELETE_TOPICS
        )
    }

    private fun getOrderWithoutGroup(topicGroup: TopicGroup): MutableList<TopicOrderData>? {
        val state = topicOrderState.value
        if (state is State.Content) {
            val topicOrder = state.topicOrder.toMutableList()
            // The group's topic entries are dropped first, then its header. Null means no order
            // has been loaded as Content.
            topicOrder.removeAll { it.groupId == topicGroup.id }
            val groupOrderData =
                topicOrder.firstOrNull { it.isTopicGroup && it.id == topicGroup.id }
            if (groupOrderData != null) {
                topicOrder.remove(groupOrderData)
            }
            return topicOrder
        } else {
            return null
        }
    }

    private fun getOrderWithoutTopics(
        selectedTopics: List<Topic>,
        currentGroup: TopicGroup?
    ): MutableList<TopicOrderData>? {
        val state = topicOrderState.value
        if (state !is State.Content) {
            return null
        }
        val topicOrder = state.topicOrder.toMutableList()
        if (currentGroup != null) {
            val groupTopics = topicOrder.filter { it.groupId == currentGroup.id }
            // All topics of the group are removed, so the group goes too
            if (groupTopics.size == selectedTopics.size) {
                val groupOrderData =
                    topicOrder.firstOrNull { it.isTopicGroup && it.id == currentGroup.id }
                if (groupOrderData != null) {
                    topicOrder.remove(groupOrderData)
                }
                // This getter also changes topicGroups as a side effect, not only the returned
                // order.
                topicGroups.remove(currentGroup)
            }
        }
        topicOrder.removeAll { order -> selectedTopics.any { it.topicId == order.id } }
        return topicOrder
    }

    // Moves the selected topics under the destination group, or to the top when there is none
    private fun getOrderWithMovedTopics(
        selectedTopics: List<Topic>,
        destinationGroup: TopicGroup?,
        currentGroup: TopicGroup?
    ): MutableList<TopicOrderData>? {
        val state = topicOrderState.value
        if (state !is State.Content) {
            return null
        }
        val topicOrder = state.topicOrder.toMutableList()
        if (currentGroup != null) {
            val groupTopics = topicOrder.filter { it.groupId == currentGroup.id }
            // Unlike getOrderWithoutTopics, topicGroups is left untouched here; only the header
            // entry is dropped from the order.
            if (groupTopics.size == selectedTopics.size) {
                val groupOrderData =
                    topicOrder.firstOrNull { it.isTopicGroup && it.id == currentGroup.id }
                if (groupOrderData != null) {
                    topicOrder.remove(groupOrderData)
                }
            }
        }
        topicOrder.removeAll { order -> selectedTopics.any { it.topicId == order.id } }
        if (destinationGroup != null) {
            // The header is found by id alone, so the first entry of any kind with the destination
            // group's id is used.
            var groupIndex = topicOrder.firstOrNull { it.id == destinationGroup.id }
                ?.let { topicOrder.indexOf(it) }
            if (groupIndex == null) {
                // A destination group with no header gets one at the top, and its topics follow
                // it.
                topicOrder.add(0, TopicOrderData(destinationGroup.id, destinationGroup.name, "TOPIC_GROUP"))
                groupIndex = 0
            }
            // Each topic is inserted directly after the header, so the selection ends up reversed:
            // [X, Y] gives header, Y, X.
            for (topic in selectedTopics) {
                topicOrder.add(
                    groupIndex + 1,
                    TopicOrderData(topic.topicId, topic.topicName, "TOPIC", destinationGroup.id)
                )
            }
            return topicOrder
        }
        // Without a destination, topics go to the top in selection order, and groupId -1 marks
        // them as ungrouped.
        selectedTopics.forEachIndexed { index, topic ->
            topicOrder.add(index, TopicOrderData(topic.topicId, topic.topicName, "TOPIC", -1))
        }
        return topicOrder
    }

    private fun replaceTopicDetail(detail: TopicDetail) {
        // A topicId that is not already present is ignored. A replaced detail moves to the end of
        // topicDetails.
        val index = topicDetails.indexOfFirst { it.topicId == detail.topicId }
        if (index >= 0) {
            selectedTopic.value?.topicName = detail.topicName
            topicDetails.removeAt(index)
            topicDetails.add(detail)
            topicDetail.value = detail
        }
    }

    private fun removeTopicsIfAllowed(topics: List<Topic>, actionName: String) {
        if (!isRemovalBlocked(topics)) {
            removeTopics(topics)
            leftState.postValue(TopicListState.TopicsRemoved(topics))
        }
    }

    private fun sendDeleteOrLeaveEvent(isOwner: Boolean) {
        analyticsTracker.trackAction(
            if (isOwner) "Delete Topic" else "Leave Topic",
            EventParams().withScreenName("Topics")
        )
    }

    fun trackTopicEdit() {
        analyticsTracker.trackAction(
            "Topic Edit", EventParams()
                .withScreenName("Topic Items")
        )
    }

    enum class CreateTopicMode {
        AUTOMATED,
        EMPTY;

        fun getAnalyticsName(): String {
            return when (this) {
                AUTOMATED -> {
                    "Tap - Create Topic Automated"
                }
                EMPTY -> {
                    "Tap - Create Topic Empty"
                }
            }
        }

        /**
         * Automated creation maps to 1 and empty creation to 0.
         */
        fun getAutomatedFlag(): Int {
            return when (this) {
                AUTOMATED -> {
                    1
                }
                EMPTY -> {
                    0
                }
            }
        }
    }

    enum class FilterMode {
        INCLUDE,
        EXCLUDE,
        NONE;

        /**
         * INCLUDE is 1, EXCLUDE is 2, and NONE is 0, so the int codes do not follow declaration
         * order.
         */
        fun getIntValue(): Int {
            return when (this) {
                INCLUDE -> 1
                EXCLUDE -> 2
                NONE -> 0
            }
        }
    }

    private enum class Greeting(private val greeting: String) {
        MORNING("Good morning"),
        AFTERNOON("Good afternoon"),
        EVENING("Good evening"),
        ELSE("Hello");

        fun getGreeting(): String {
            return greeting
        }
    }
}
