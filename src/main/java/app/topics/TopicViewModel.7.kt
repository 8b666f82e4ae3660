package app.topics

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.y_2
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.coverage.PercentChangeUseCase
import app.domain.repository.UserSessionStore
import app.emailsettings.EmailSettingsState
import app.filtersummary.FilterSummaryAdapter
import app.pushsettings.PushSettingsState
import app.report3.ReportSharingViewModel
import app.topic.DeleteTopicUseCase
import app.topic.EmailNotificationUseCase
import app.topic.FilterStore
import app.topic.MediaOutletRepository
import app.topic.PreviousActivityLoader
import app.topic.TopicMemberRepository
import app.topic2.TopicState
import app.topicsettings.TopicSettingsState
import app.topicupdate.TopicUpdateResult
import app.util.Event
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.topics.create.TopicCreateFragment

class TopicViewModel : ReportSharingViewModel() {
    private var isBriefsLoaded: Boolean = false
    private var editMode: Boolean = false
    private var isEdited: Boolean = false
    private var isTopicIsEdited: Boolean = false
    private lateinit var topicRepository: UserSessionStore
    private lateinit var topicRepository2: DeleteTopicUseCase
    private lateinit var removeSharedTopicUseCase: TopicMemberRepository
    private lateinit var mediaOutletRepository: MediaOutletRepository
    private lateinit var contactRepository2: EmailNotificationUseCase
    private lateinit var locationUseCase: PreviousActivityLoader
    private lateinit var analytics2: AnalyticsTracker
    private lateinit var context3: Context
    private lateinit var coverageTotalPercentageDifferenceUseCase: PercentChangeUseCase
    private lateinit var filterRepository: FilterStore
    private lateinit var createTopicMode: y_2<CreateTopicMode>
    private lateinit var topicDetail: y_2<TopicDetail>
    private lateinit var editable: y_2<Boolean>
    private lateinit var firstLoad: y_2<Boolean>
    private var allTopicsFilter: FilterItemSelected? = null
    private lateinit var topicOrderState: y_2<TopicOrderState>
    private lateinit var filteredTopicOrders: y_2<TopicOrderState>
    private lateinit var groupOrderState: y_2<TopicOrderState>
    private lateinit var groupFilteredOrders: y_2<TopicOrderState>
    private lateinit var topicVisibility: y_2<TopicVisibility>
    private lateinit var createTopic: y_2<CreateTopic>
    private lateinit var allTopicsRequested: y_2<Boolean>
    private lateinit var followRequested: y_2<Boolean>
    private lateinit var deleteTopicState: y_2<TopicState>
    private lateinit var pushSettingsState: y_2<PushSettingsState>
    private lateinit var pushNotifications: List<TopicPushNotification>
    private lateinit var followChange: y_2<Boolean>
    private lateinit var firstSaved: y_2<Boolean>
    private lateinit var topicSettingsState: y_2<TopicSettingsState>
    private lateinit var emailSettingsState: y_2<EmailSettingsState>
    private lateinit var topicUpdateEvent: y_2<Event<TopicUpdateResult>>
    private lateinit var topicNameUpdated: y_2<String>
    private lateinit var trendLabel: y_2<Int>
    private lateinit var percentChangeLabel: y_2<String>
    private lateinit var followEvent: LiveData<Event<Boolean>>
    private lateinit var shareEvent: LiveData<Event<Boolean>>
    private var selectedContacts: ArrayList<Contact> = arrayListOf()
    private lateinit var shareResultEvent: y_2<Event<Boolean>>
    private lateinit var shareResult: LiveData<Event<Boolean>>
    private lateinit var followResultEvent: y_2<Event<Boolean>>
    private lateinit var followResult: LiveData<Event<Boolean>>
    private lateinit var refreshEvent: y_2<Event<Void>>

    /** Maps [CreateTopicMode] to topic type ID and analytics string. */
    enum class CreateTopicMode {
        AUTOMATED, EMPTY;

        // AUTOMATED stores 1 and EMPTY stores 0 as the topic type of the draft.
        val automatedFlag: Int get() = when (this) { AUTOMATED -> 1; EMPTY -> 0 }
        val analyticsName: String get() = when (this) {
            AUTOMATED -> "Tap - Create Topic Automated"
            EMPTY -> "Tap - Create Topic Empty"
        }
    }

    /** Maps [TopicVisibility] to numeric value and analytics string. */
    enum class TopicVisibility {
        PRIVATE, SHARED;

        /**
         * PRIVATE is 1 and SHARED is 2, so unlike the other mapped enums no value here is 0.
         */
        val visibilityValue: Int get() = when (this) { PRIVATE -> 1; SHARED -> 2 }
        val analyticsName: String get() = when (this) {
            PRIVATE -> "Topic Private"
            SHARED -> "Topic Shared"
        }
    }

    /** Maps [FilterMode] to stored integer value for Include/Exclude/None. */
    enum class FilterMode {
        INCLUDE, EXCLUDE, NONE;

        /**
         * The stored values differ from the ordinals: INCLUDE is 1, EXCLUDE 2 and NONE 0. Persist
         * intValue, never ordinal.
         */
        val intValue: Int get() = when (this) { INCLUDE -> 1; EXCLUDE -> 2; NONE -> 0 }
    }

    private enum class Greeting(val greeting: String) {
        MORNING(greeting = "Good morning"),
        AFTERNOON(greeting = "Good afternoon"),
        EVENING(greeting = "Good evening"),
        ELSE(greeting = "Hello")
    }

    /** Filters the group orders by label, ignoring case; a blank keyword restores the full list. */
    fun filterGroupOrders(keyword: String) {
        val state = groupOrderState.value
        // Acts only once the full list is loaded as Content2. In any other state the filtered list
        // keeps its last value.
        if (state is TopicOrderState.Content2) {
            // Matching ignores case, so "acme" finds "ACME Corp". A keyword of only spaces counts
            // as blank and republishes the full list.
            if (!keyword.isBlank()) {
                groupFilteredOrders.n(
                    TopicOrderState.Content2(
                        state.orders.filter { it.label.contains(keyword, true) }.toMutableList()
                    )
                )
            } else {
                // The blank branch wraps the same orders list rather than a copy, so the filtered
                // state shares it with the full state.
                groupFilteredOrders.n(TopicOrderState.Content2(state.orders))
            }
        }
    }

    fun trackEnterTopicName() {
        analytics2.trackAction("Enter Topic Name", EventParams().withScreenName("Topic Create"))
    }

    fun getShareEvent(): LiveData<Event<Boolean>> = shareEvent

    fun getFollowRequested(): y_2<Boolean> = followRequested

    fun getFilteredTopicOrders(): y_2<TopicOrderState> = filteredTopicOrders

    fun isContentEdited(): Boolean = isEdited

    /** Filters the topic orders by label, ignoring case; a blank keyword restores the full list. */
    fun filterTopicOrders(keyword: String) {
        val state = topicOrderState.value
        // Acts only once the full list is loaded as Content2, and otherwise leaves the filtered
        // list as it was.
        if (state is TopicOrderState.Content2) {
            // Case-insensitive match, and a whitespace-only keyword restores everything.
            if (!keyword.isBlank()) {
                filteredTopicOrders.n(
                    TopicOrderState.Content2(
                        state.orders.filter { it.label.contains(keyword, true) }.toMutableList()
                    )
                )
            } else {
                // Wraps the same orders list, not a copy.
                filteredTopicOrders.n(TopicOrderState.Content2(state.orders))
            }
        }
    }

    fun trackTopicCreateScreen() {
        // The screen class reported with "Topic Create" is the create fragment's simple name.
        val simpleName = TopicCreateFragment::class.java.simpleName
        analytics2.trackScreen("Topic Create", simpleName)
    }

    fun getPushSettingsState(): y_2<PushSettingsState> = pushSettingsState

    fun getFollowChange(): y_2<Boolean> = followChange

    fun getPushNotifications(): List<TopicPushNotification> = pushNotifications

    fun isTopicNameEdited(): Boolean = isTopicIsEdited

    fun setAutomatedTopicType() {
        createTopicMode.n(CreateTopicMode.AUTOMATED)
        // Does nothing when there is no draft. The type is read back from createTopicMode, and if
        // that reads null the draft keeps its old type but is still saved.
        createTopic.value?.let { topic ->
            createTopicMode.value?.let { topic.topicType = it.automatedFlag }
            topicRepository.setCreateTopic(topic)
        }
    }

    fun trackCreateTopicMode() {
        createTopicMode.value?.let { mode ->
            analytics2.trackAction(mode.analyticsName, EventParams().withScreenName("Topic Create"))
        }
    }

    /** Administrators delete the topic; other members leave it. */
    fun removeTopic(topic: Topic) {
        // Loading is posted before either branch. If the call reports false, or a
        // non-administrator has no profile userID, nothing later is posted and the state stays
        // Loading.
        deleteTopicState.n(TopicState.Loading)
        // Administrators delete the whole topic, while anyone else is only removed as a member.
        // onTopicRemoved gets true for a delete and false for a leave.
        if (topic.isAdministrator) {
            disposables.add(
                topicRepository2.execute(topic.topicId.toString()).p(scheduler.ui())
                    .subscribe({ deleted ->
                        if (deleted) {
                            val state = getDeleteTopicState()
                            val success = TopicState.Success(topic)
                            // The topic is dropped from the lists before Success is posted, so
                            // observers reacting to Success already see the pruned lists.
                            removeTopicsFromLists(listOf(topic))
                            state.n(success)
                            onTopicRemoved(true)
                        }
                    }, { error ->
                        getDeleteTopicState().n(TopicState.Error(error as Exception))
                    })
            )
        } else {
            // Without a profile userID there is no member to remove, so no request is sent.
            val userID = topicRepository.userProfile?.userID
            if (userID != null) {
                disposables.add(
                    removeSharedTopicUseCase.removeMember(topic.topicId.toString(), userID).p(scheduler.ui())
                        .subscribe({ deleted ->
                            if (deleted) {
                                val state = getDeleteTopicState()
                                val success = TopicState.Success(topic)
                                // Same order as the delete branch: the lists are pruned first,
                                // then Success is posted.
                                removeTopicsFromLists(listOf(topic))
                                state.n(success)
                                onTopicRemoved(false)
                            }
                        }, { error ->
                            getDeleteTopicState().n(TopicState.Error(error as Exception))
                        })
                )
            }
        }
    }

    /** Describes the email notification recipients and filters of a topic, or "" when there are none. */
    fun getEmailNotificationLabel(topicId: Int, context: Context): String {
        val state = emailSettingsState.value
        // Stays "" when settings are not loaded as Success, the topic has no entry, notifications
        // are off, or both counts are zero.
        var label = ""
        if (state is EmailSettingsState.Success) {
            val settings = state.settings.firstOrNull { it.topicId == topicId }
            if (settings != null && settings.emailNotification) {
                val filterCount = settings.emailNotificationParams.filterCount
                val recipientCount = settings.emailNotificationParams.recipientCount
                // With both counts, the recipients text and the filters text are joined with " and
                // ".
                if (recipientCount > 0 && filterCount > 0) {
                    label = context.resources.getQuantityString(R.plurals.recipients_label, recipientCount, recipientCount) +
                        " and " +
                        context.resources.getQuantityString(R.plurals.filters_label, filterCount, filterCount)
                } else if (recipientCount > 0) {
                    label = context.resources.getQuantityString(R.plurals.recipients_label, recipientCount, recipientCount)
                } else if (filterCount > 0) {
                    label = context.resources.getQuantityString(R.plurals.filters_label, filterCount, filterCount)
                }
            }
        }
        return label
    }

    fun getFirstSaved(): y_2<Boolean> = firstSaved

    /** Builds the filter summary rows of a topic and stores a copy of them. */
    fun getFilterSummary(topicDetail: TopicDetail): List<FilterSummaryAdapter.Row> {
        val mediaTypeRow = FilterSummaryAdapter.Row(context3.getString(R.string.media_type))
        val outletRow = FilterSummaryAdapter.Row(context3.getString(R.string.outlet))
        val contactRow = FilterSummaryAdapter.Row(context3.getString(R.string.contact))
        val locationRow = FilterSummaryAdapter.Row(context3.getString(R.string.location))
        val sentimentRow = FilterSummaryAdapter.Row(context3.getString(R.string.sentiment))
        // The empty check comes first because "".split(",") yields one empty element, which would
        // count as one selected media type.
        val mediaTypes = if (topicDetail.mediaTypeIdList.isNotEmpty()) {
            topicDetail.mediaTypeIdList.split(",")
        } else {
            emptyList()
        }
        // When no outlets are included, the excluded outlet IDs are counted instead. The row reads
        // as selected for either an include or an exclude filter.
        val outlets = if (topicDetail.sourceIdList.isNotEmpty()) {
            topicDetail.sourceIdList
        } else {
            topicDetail.excludedSourceIdList
        }
        // Same fallback for commentators: included ones are used, and excluded ones only when none
        // are included.
        val commentators = if (topicDetail.commentatorList.isNotEmpty()) {
            topicDetail.commentatorList
        } else {
            topicDetail.excludedCommentatorIdList
        }
        // Same empty-string guard as the media types, so an empty state list counts as zero.
        val states = if (topicDetail.stateIdList.isNotEmpty()) {
            topicDetail.stateIdList.split(",")
        } else {
            emptyList()
        }
        // Same empty-string guard for sentiments.
        val sentiments = if (topicDetail.sentimentTypes.isNotEmpty()) {
            topicDetail.sentimentTypes.split(",")
        } else {
            emptyList()
        }
        mediaTypeRow.selected = mediaTypes.isNotEmpty()
        outletRow.selected = outlets.isNotEmpty()
        // The contact row is also selected when contacts were picked into selectedContacts, even
        // if the topic detail lists no commentators.
        contactRow.selected = commentators.isNotEmpty() || selectedContacts.isNotEmpty()
        locationRow.selected = states.isNotEmpty()
        sentimentRow.selected = sentiments.isNotEmpty()
        mediaTypeRow.subtitle = if (mediaTypes.isNotEmpty()) {
            context3.resources.getQuantityString(R.plurals.selected_filters, mediaTypes.size, mediaTypes.size)
        } else {
            context3.getString(R.string.none)
        }
        outletRow.subtitle = if (outlets.isNotEmpty()) {
            context3.resources.getQuantityString(R.plurals.selected_outlets, outlets.size, outlets.size)
        } else {
            context3.getString(R.string.none)
        }
        contactRow.subtitle = if (commentators.isEmpty() && selectedContacts.isEmpty()) {
            context3.getString(R.string.none)
        } else {
            context3.resources.getQuantityString(R.plurals.selected_outlets, commentators.size, commentators.size)
        }
        locationRow.subtitle = if (states.isNotEmpty()) {
            context3.resources.getQuantityString(R.plurals.selected_outlets, states.size, states.size)
        } else {
            context3.getString(R.string.none)
        }
        sentimentRow.subtitle = if (sentiments.isNotEmpty()) {
            context3.resources.getQuantityString(R.plurals.selected_outlets, sentiments.size, sentiments.size)
        } else {
            context3.getString(R.string.none)
        }
        // Row order is fixed: media type, outlet, contact, location, sentiment.
        val rows = listOf(mediaTypeRow, outletRow, contactRow, locationRow, sentimentRow)
        // Saves a new ArrayList holding the same Row objects. Later changes to a row's fields show
        // through both the saved list and the returned one.
        filterRepository.save(rows.toCollection(ArrayList()))
        return rows
    }

    fun hasMasterSubscription(): Boolean {
        // A missing subscription counts as no master subscription.
        return topicRepository.subscription?.masterSubscription ?: false
    }

    /** For creating a topic from scratch. */
    fun setEmptyTopicType() {
        createTopicMode.n(CreateTopicMode.EMPTY)
        // Same flow as the automated case, giving topic type 0.
        createTopic.value?.let { topic ->
            createTopicMode.value?.let { topic.topicType = it.automatedFlag }
            topicRepository.setCreateTopic(topic)
        }
    }

    fun trackTopicVisibility() {
        topicVisibility.value?.let { visibility ->
            analytics2.trackAction(visibility.analyticsName, EventParams().withScreenName("Topic Create"))
        }
    }

    fun getFollowEvent(): LiveData<Event<Boolean>> = followEvent

    fun getAllTopicsRequested(): y_2<Boolean> = allTopicsRequested

    fun getPercentChangeLabel(): y_2<String> = percentChangeLabel

    /** Making a topic private clears its share details when editing. */
    fun setPrivateVisibility() {
        topicVisibility.n(TopicVisibility.PRIVATE)
        // In edit mode the loaded topic detail is changed in place and flagged as edited. In
        // create mode the draft gets visibility 1 and is pushed to the repository.
        if (editMode) {
            topicDetail.value?.let { detail ->
                detail.topicShareDetails = emptyList()
                detail.isEdited = true
            }
        } else {
            createTopic.value?.let { topic ->
                topic.topicVisibility = topicVisibility.value!!.visibilityValue
                topicRepository.setCreateTopic(topic)
            }
        }
    }

    fun trackRemoveTopic(isDelete: Boolean) {
        // Delete and leave are tracked under different action names and screen names.
        analytics2.trackAction(
            if (isDelete) "Delete Topic" else "Leave Topic",
            EventParams().withScreenName(if (isDelete) "Topic Delete" else "Topic Leave")
        )
    }

    fun getTopicSettingsState(): y_2<TopicSettingsState> = topicSettingsState

    fun loadPreviousActivity() {
        disposables.add(
            locationUseCase.load().p(scheduler.ui())
                .subscribe({ activity ->
                    setPreviousActivity(PreviousActivity(activity.previousActivity))
                }, { error ->
                    bj.a_2.d(error)
                })
        )
    }

    /** Shows the coverage percentage change of a topic with an up or down arrow. */
    fun loadPercentChange(topicId: Int) {
        disposables.add(
            coverageTotalPercentageDifferenceUseCase.getPercentChange(topicId.toString()).p(scheduler.ui())
                .subscribe({ difference ->
                    getPercentChangeLabel().n("$difference%")
                    // Positive change shows the up arrow and negative the down arrow. Zero posts
                    // 0, meaning no drawable.
                    getTrendLabel().n(
                        if (difference.toInt() > 0) {
                            R.drawable.ic_arrow_upward
                        } else if (difference.toInt() < 0) {
                            R.drawable.ic_arrow_downward
                        } else {
                            0
                        }
                    )
                }, { error ->
                    bj.a_2.d(error)
                    // On failure the label falls back to "0", without the "%" that success values
                    // carry, and the arrow is cleared.
                    getPercentChangeLabel().n("0")
                    getTrendLabel().n(0)
                })
        )
    }

    fun getEditable(): y_2<Boolean> = editable

    fun setSharedVisibility() {
        topicVisibility.n(TopicVisibility.SHARED)
        // In edit mode only the edited flag is set, and existing share details are kept.
        if (editMode) {
            topicDetail.value?.let { detail ->
                detail.isEdited = true
            }
        } else {
            createTopic.value?.let { topic ->
                topic.topicVisibility = topicVisibility.value!!.visibilityValue
                topicRepository.setCreateTopic(topic)
            }
        }
    }

    fun trackDeviceSettingsTap() {
        analytics2.trackAction(
            "Tap - Device settings from prompt",
            EventParams().withScreenName("Topic Push Notifications Settings")
        )
    }

    fun getTopicUpdateEvent(): y_2<Event<TopicUpdateResult>> = topicUpdateEvent

    fun getFirstLoad(): y_2<Boolean> = firstLoad

    fun setBriefsState(isEnabled: Boolean) { isBriefsLoaded = isEnabled }

    fun trackTopicSearch() {
        analytics2.trackAction("Search - Topics", EventParams().withScreenName("Topics"))
    }

    fun getAllTopicsFilter(): FilterItemSelected? = allTopicsFilter
}
