package app.topics

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.domain.repository.UserSessionStore
import app.onboarding.OnBoardingEvent
import app.report3.ReportSharingViewModel
import app.topic.ContactMapper
import app.topic.CreateTopicUseCase
import app.topic.DeleteTopicUseCase
import app.topic.MediaOutletListingProvider
import app.topic.NewsFeedListingProvider
import app.topic.TopicContactsListingUseCase
import app.topic.TopicEmailNotifier
import app.topic.TopicGroupsUseCase
import app.topic.UpdateTopicOrderUseCase
import app.topic.UpdateTopicUseCase
import app.util.Event
import app.util.Resource
import app.util.trackTopicItem
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.ContactsListing
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.MediaOutletsListing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import fc.NotificationEvent
import io.reactivex.Completable
import session.UpdateSubscriptionUseCase

class TopicViewModel(application: Application) : ReportSharingViewModel(application) {
    private val topicCreateUseCase: CreateTopicUseCase
    private val updateTopicOrderUseCase: UpdateTopicOrderUseCase

    private val deleteTopicUseCase: DeleteTopicUseCase
    private val updateTopicUseCase: UpdateTopicUseCase

    private val contactListUseCase: TopicContactsListingUseCase
    private val mediaOutletListingProvider: MediaOutletListingProvider
    private val feedListingProvider: NewsFeedListingProvider

    private val topicGroupsUseCase: TopicGroupsUseCase
    private val emailUseCase: TopicEmailNotifier
    private val context: Context
    private val analytics: AnalyticsTracker
    private val userSessionStore: UserSessionStore

    private val contactMapper: ContactMapper
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase

    private lateinit var sortOption: SortSelection
    private var topicDetails: List<TopicDetail> = emptyList()
    private lateinit var allTopicsFilter: FilterItemSelected
    private val topicFilter: FilterItemSelected

    private val analytics2: AnalyticsTracker

    private val topicsList: MutableLiveData<MutableList<Topic>> = MutableLiveData()
    private val topicOrderState: MutableLiveData<TopicOrderState> = MutableLiveData()
    private val detailState: MutableLiveData<TopicOrderState> = MutableLiveData()
    private val deleteState: MutableLiveData<TopicOrderState> = MutableLiveData()
    private val groupFilteredOrders: MutableLiveData<TopicOrderState> = MutableLiveData()

    private val refreshEvent: MutableLiveData<Event<Void>> = MutableLiveData()

    private val screenState: MutableLiveData<TopicScreenState> = MutableLiveData()

    private val contactSearchState: MutableLiveData<NotificationEvent> = MutableLiveData()

    private val filterModeState: MutableLiveData<TopicUpdateState> = MutableLiveData()

    private var selectedGroup: TopicGroup? = null

    private fun logGroupTap() {
        analytics.trackAction("Tap - Group", EventParams().withScreenName("Topics"))
    }

    private var previousActivity: PreviousActivity? = null

    /**
     * A missing feed or media type is tracked with an empty type, and a missing feed with an empty
     * summary id.
     */
    private fun trackReportAdded(feed: NewsFeed?) {
        val type = feed?.mediaType?.takeIf { feed != null }?.let { context.getString(it.type) }
            ?: ""
        analytics.trackAction(
            "Add - report item",
            trackTopicItem(EventParams(), type, feed?.summaryId ?: "")
        )
    }

    private fun trackReportRemoved(feed: NewsFeed?) {
        val type = feed?.mediaType?.takeIf { feed != null }?.let { context.getString(it.type) }
            ?: ""
        analytics.trackAction(
            "Remove - report item",
            trackTopicItem(EventParams(), type, feed?.summaryId ?: "")
        )
    }

    /**
     * This returns null when no detail matches, and the first match when ids repeat.
     */
    private fun findTopicDetail(topicId: Int): TopicDetail? =
        topicDetails.firstOrNull { it.topicId == topicId }

    private var editable: Boolean = false

    private enum class Greeting(val greeting: String) {
        MORNING("Good morning"),
        AFTERNOON("Good afternoon"),
        EVENING("Good evening"),
        ELSE("Hello"),
    }

    enum class BriefScope(val intValue: Int) {
        ALL_BRIEFS(1),
        INDIVIDUAL_BRIEFS(2),
    }

    /**
     * Only a header of 1 maps to ALL_BRIEFS. Every other value, including 0 and negatives, maps to
     * INDIVIDUAL_BRIEFS.
     */
    private fun briefScopeFrom(header: Int): BriefScope =
        if (header == 1) BriefScope.ALL_BRIEFS else BriefScope.INDIVIDUAL_BRIEFS

    /**
     * automatedFlag is 1 for AUTOMATED and 0 for EMPTY.
     */
    enum class CreateTopicMode(
        val analyticsName: String,
        val automatedFlag: Int,
    ) {
        AUTOMATED(
            analyticsName = "Tap - Create Topic Automated",
            automatedFlag = 1,
        ),
        EMPTY(
            analyticsName = "Tap - Create Topic Empty",
            automatedFlag = 0,
        ),
    }

    /**
     * NONE is 0, while INCLUDE and EXCLUDE use 1 and 2, so the int values do not follow
     * declaration order.
     */
    enum class FilterMode(val intValue: Int) {
        INCLUDE(1),
        EXCLUDE(2),
        NONE(0),
    }

    private val topicCount: MutableLiveData<Int> = MutableLiveData()

    private val groupNameState: LiveData<Resource<String>>

    private var selectedContacts: ArrayList<Contact> = arrayListOf()

    /**
     * Both contacts and notificationSettings are lateinit and must be set before this is called.
     * The search text s3 and the combined list go to the use case with "authorName" as the sort
     * key.
     */
    private fun contactsListingFor(s3: String): ContactsListing {
        val list: MutableList<Contact> = ArrayList()
        list.addAll(contacts)
        list.addAll(notificationSettings.filters.contacts)
        ne.q_2.Q(list)
        return contactListUseCase.getContacts(
            "authorName",
            s3,
            true,
            list
        )
    }

    private val createTopicResult: MutableLiveData<Event<Boolean>> = MutableLiveData()

    private val contactsVisible: MutableLiveData<Event<Boolean>> = MutableLiveData()

    private fun contactsPagedList(listing: ContactsListing) = listing.pagedList

    private fun initialLoadState(listing: Listing) = listing.initialLoadState

    private fun initialLoadStateOrNull(listing: Listing?) = listing?.initialLoadState

    private val deleteResult: LiveData<Event<Boolean>>
    private val deleteResult2: LiveData<Event<Boolean>>

    private lateinit var mediaOutlets: List<MediaOutlet>
    private lateinit var contacts: List<Contact>

    /**
     * Same rule as contactsListingFor: mediaOutlets and notificationSettings must be set first,
     * and s3 is passed through with "outletName" as the sort key.
     */
    private fun mediaOutletsListingFor(s3: String): MediaOutletsListing {
        val list: MutableList<MediaOutlet> = ArrayList()
        list.addAll(mediaOutlets)
        list.addAll(notificationSettings.filters.mediaOutlets)
        ne.q_2.Q(list)
        return mediaOutletListingProvider.listMediaOutlets(
            "outletName",
            s3,
            true,
            list
        )
    }

    private val contactsHint: MutableLiveData<Event<Boolean>> = MutableLiveData()

    private val loadingState2: MutableLiveData<Event<OnBoardingEvent>> = MutableLiveData()

    private val emailOverrideState: LiveData<Event<Boolean>>

    private lateinit var notificationSettings: TopicNotificationSettings

    private fun saveNotificationSetting(enabled: Boolean) {
        userSessionStore.setNotificationsEnabled(enabled)
        // The subscription update is not awaited and its failure is not handled, so Completed is
        // posted right after the local setting is stored.
        Completable.merge(listOf(updateSubscriptionUseCase.updateSubscription(enabled))).subscribe()
        loadingState2.value = Event(OnBoardingEvent.Completed)
    }

    /**
     * The topics are removed in place from the list held by topicsList without assigning a new
     * value, so observers of topicsList get no update from this step.
     */
    private fun removeTopicGroupLocally(topicGroup: TopicGroup) {
        filterModeState.value = TopicUpdateState.Idle
        topicsList.value?.let { currentTopics ->
            currentTopics.removeAll { it.topicGroupId == topicGroup.id }
        }
        // The group must leave topicGroups before the order change, or rebuilding from topicGroups
        // would still list it.
        topicGroups.find { it.id == topicGroup.id }?.let { topicGroups.remove(it) }
        applyTopicOrderChange(
            action = TopicOrderAction.SORT_ORDER_DELETE_TOPIC_GROUP,
            currentGroup = topicGroup,
        )
    }

    private fun removeGroupFromOrder(group: TopicGroup) {
        val current = detailState.value

        if (current is TopicOrderState.Content2) {
            val filtered = current.topicOrder.filter {
                it.groupId == group.id
            }
            val updated = filtered.toMutableList()
            groupFilteredOrders.value = TopicOrderState.Content2(updated)
            deleteState.value = TopicOrderState.Content2(updated)
        }
    }

    /**
     * Example: groups "beta"(2) and "Alpha"(1) with topics "zed"(1), "apple"(1) and "misc"(-1)
     * give Alpha, apple, zed, beta, misc. Names compare case-insensitively, and ungrouped topics
     * always come last.
     */
    private fun rebuildTopicOrder() {
        val currentTopics: List<Topic> =
            topicsList.value ?: emptyList()
        val sortedTopics = currentTopics.sortedWith(
            compareBy(String.CASE_INSENSITIVE_ORDER) { it.topicName }
        ).toMutableList()
        val sortedGroups = ArrayList(topicGroups).sortedWith(
            compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }
        ).toMutableList()

        val orderData = mutableListOf<TopicOrderData>()

        sortedGroups.forEach { group ->
            orderData.add(
                TopicOrderData(
                    group.id,
                    group.name,
                    "TOPIC_GROUP",
                )
            )

            // Each group header is followed directly by its own topics, so the list can be read
            // back in order as header then members.
            val groupTopics = sortedTopics.filter { it.topicGroupId == group.id }
            orderData.addAll(groupTopics.map { topic ->
                TopicOrderData(
                    topic.topicId,
                    topic.topicName,
                    "TOPIC",
                    group.id,
                )
            }.toMutableList())
        }

        // Topics without a group have a negative group id.
        val ungroupedTopics = sortedTopics.filter { it.topicGroupId < 0 }
        orderData.addAll(ungroupedTopics.map { topic ->
            TopicOrderData(
                topic.topicId,
                topic.topicName,
                "TOPIC",
                topic.topicGroupId,
            )
        }.toMutableList())

        // The order is passed to updateTopicOrderUseCase before either state is set, and both
        // states receive the same list instance.
        updateTopicOrderUseCase.updateTopicOrder(orderData)
        detailState.value = TopicOrderState.Content2(orderData)
        topicOrderState.value = TopicOrderState.Content2(orderData)
    }

    /**
     * Needs sortOption set first. The topic id as a string serves as the listing key.
     */
    private fun topicListingFor(topic: Topic): Listing = feedListingProvider.buildListing(
        listOf(topic), true, topicFilter, topic.topicId.toString(), FilterScreen.TOPIC_FEEDS_SCREEN, null, sortOption
    )

    /**
     * Needs sortOption and allTopicsFilter set first, and uses the fixed key "ALL_TOPICS".
     */
    private fun allTopicsListingFor(topicList: List<Topic>): Listing = feedListingProvider.buildListing(
        topicList, true, allTopicsFilter, "ALL_TOPICS", FilterScreen.FEEDS_SCREEN, null, sortOption
    )

    /**
     * An empty list gives false. A topic counts as active only if it is neither deleted nor failed
     * deletion.
     */
    private fun hasActiveTopics(topicList: List<Topic>): Boolean = topicList.any {
        !it.isDeleted && !it.isDeletionFailed
    }

    private fun applyTopicOrderChange(
        allTopics: List<Topic>? = null,
        selectedGroup: TopicGroup? = null,
        currentGroup: TopicGroup?,
        action: TopicOrderAction,
    ) {
        detailState.value = TopicOrderState.Fetching

        // This reads the selectedGroup property, not the parameter of the same name, so only a
        // group already open in the view gets its delete state set to Fetching.
        if (this.selectedGroup != null) {
            deleteState.value = TopicOrderState.Fetching
        }

        // A null result (no topics for a move or removal, or no group for a group delete) sends no
        // request and leaves detailState at Fetching.
        val result: List<TopicOrderData>? = when (action) {
            TopicOrderAction.SORT_ORDER_MOVE_TOPICS -> allTopics?.let {
                buildOrderAfterMove(it, selectedGroup, currentGroup)
            }

            TopicOrderAction.SORT_ORDER_DELETE_TOPICS -> allTopics?.let {
                buildOrderAfterRemoval(it, currentGroup)
            }

            TopicOrderAction.SORT_ORDER_DELETE_TOPIC_GROUP -> currentGroup?.let {
                getOrderWithoutGroup(it)
            }
        }

        result?.let { order ->
            disposables.add(
                contactMapper.updateTopicOrder(order).observeOn(schedulers.ui).subscribe(
                    { success ->
                        if (success) {
                            getFilteredAllTopics().value = TopicOrderState.Content2(order)
                            getTopicsState().value = TopicOrderState.Content2(order)
                            // Selecting the current group again rebuilds its view from the order
                            // that was just saved.
                            this.getCurrentGroup()?.let(::selectGroup)
                        } else {
                            getFilteredAllTopics().value =
                                TopicOrderState.Error(Exception("Updating Topic Order Failed"))
                            getTopicsState().value =
                                TopicOrderState.Error(Exception("Updating Topic Order Failed"))

                            // Group-level states get the error only while a group is open; the
                            // all-topics and topics states always get it.
                            if (this.getCurrentGroup() != null) {
                                getGroupsState().value =
                                    TopicOrderState.Error(Exception("Updating Topic Order Failed"))
                                this.getTopicOrderLive().value =
                                    TopicOrderState.Error(Exception("Updating Topic Order Failed"))
                            }
                        }
                    },
                    { throwable ->
                        val error = throwable as Exception
                        getFilteredAllTopics().value = TopicOrderState.Error(error)
                        getTopicsState().value = TopicOrderState.Error(error)

                        if (this.getCurrentGroup() != null) {
                            getGroupsState().value = TopicOrderState.Error(error)
                            this.getTopicOrderLive().value = TopicOrderState.Error(error)
                        }
                    },
                )
            )
        }
    }

    private var topicGroups: MutableList<TopicGroup> = mutableListOf()

    /**
     * On error the trace is only printed, and topicGroups keeps its previous contents.
     */
    private fun observeTopicGroups() {
        disposables.add(topicGroupsUseCase.getTopicGroups().observeOn(schedulers.ui).subscribe(
            { groups ->
                setTopicGroups(groups.toMutableList())
                reloadGroups()
            },
            { throwable -> throwable.printStackTrace() })
        )
    }
}
