package app.topics

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.domain.repository.OutletRepository
import app.domain.repository.UserSessionStore
import app.feed.LoadResult
import app.notifications.NotificationSettingsState
import app.report3.ReportSharingViewModel
import app.topic.DeleteTopicUseCase
import app.topic.FiltersUseCase
import app.topic.MediaOutletRepository
import app.topic.TopicGroupDeleter
import app.topic.TopicMemberRepository
import app.topic.UpdateTopicUseCase
import app.util.Event
import app.util.Resource
import app.util.Result
import app.util.SingleLiveEvent
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.presentation.main.topics.TopicsFragment
import java.lang.reflect.Type

class TopicViewModel(
    private val topicRepository: UserSessionStore,
    private val feedRepository: UpdateTopicUseCase,
    private val removeSharedTopicUseCase: TopicMemberRepository,
    private val deleteTopicGroupUseCase: TopicGroupDeleter,
    private val filterOptionsProvider: FiltersUseCase,
    private val analytics: AnalyticsTracker,
    private val mediaOutletRepository: OutletRepository,
    private val outletUseCase: MediaOutletRepository,
    private val deleteTopicUseCase: DeleteTopicUseCase
) : ReportSharingViewModel() {

    private val createTopic = MutableLiveData<CreateTopic>()

    private val briefHeader = MutableLiveData<BriefScope>()
    private val feedState = MutableLiveData<TopicListState>()

    private val topicsList = MutableLiveData<List<Topic>?>()


    private val topicCount = MutableLiveData<Int>()

    private val topicDetail = MutableLiveData<TopicDetail?>()

    private val contactsEvent: SingleLiveEvent<Result<Boolean>> = SingleLiveEvent()
    private val saveSuccess: LiveData<Event<Boolean>> = MutableLiveData()
    private val deleteResult: LiveData<Event<Boolean>> = MutableLiveData()

    private val refreshValue: LiveData<Event<Void>> = MutableLiveData()

    private var filterModeState = MutableLiveData<FilterMode>()
    private var pushNotifications = mutableListOf<TopicPushNotification>()
    private var emailNotifications = MutableLiveData<NotificationSettingsState?>()

    private var previousActivity: PreviousActivity? = null

    private var isContactsLoaded = MutableLiveData<Boolean>(false)
    private val contactsState = MutableLiveData<LoadResult?>()

    private val groupNameState: LiveData<Resource<String>> = MutableLiveData()
    private var selectedContacts = ArrayList<Contact>()

    private var editMode: Boolean = false

    private var briefs: List<Brief>? = null


    fun getSaveEnabled() = isContactsLoaded

    /**
     * Edit mode stores the choice in commentatorType (1 include, 0 exclude), while create mode
     * stores FilterMode.getIntValue (1 include, 2 exclude, 0 none), so the two codes differ for
     * EXCLUDE.
     */
    fun applyContactType(contactType: FilterMode) {
        if (editMode) {
            topicDetail.getValue()?.let { topic ->
                topic.run {
                    when (contactType) {
                        FilterMode.INCLUDE -> {
                            commentatorType = 1
                            // Switching sides moves the contacts already chosen to the other list
                            // instead of dropping them.
                            if (excludedCommentatorIdList.isNotEmpty()) {
                                setCommentatorList(excludedCommentatorIdList)
                            }
                            excludedCommentatorIdList = emptyList()

                        }
                        FilterMode.EXCLUDE -> {
                            commentatorType = 0
                            if (commentatorList.isNotEmpty()) {
                                setExcludedCommentatorIdList(commentatorList)
                            }
                            commentatorList = emptyList()

                        }
                        // NONE leaves both lists as they are but still marks the topic edited.
                        FilterMode.NONE -> {

                        }
                    }

                    setEdited(true)
                    topicDetail.l(topic)
                }
            }

        } else {
            createTopic.getValue()?.let {
                it.contactFilterType = contactType.getIntValue()
            }
        }
    }

    fun trackTopicsScreen() {
        analytics.trackScreen("Topics", TopicsFragment::class.java.simpleName)
    }

    fun unfollowTopicGroup(topicGroup: TopicGroup) {
        disposables.a(
            deleteTopicGroupUseCase.delete(topicGroup.id)
                .m(schedulerProvider.io()).doOnSubscribe {
                    getGroupState().n(TopicUpdateState.Done)
                }.f {
                    removeTopicGroupLocally(topicGroup)
                }.g(
                    { getGroupState().n(TopicUpdateState.Error(it as Exception)) }
                ).subscribe())
    }


    fun getContactsState() = contactsState


    fun getMessageEvent() = groupNameState


    fun getTopicCount(): MutableLiveData<Int> = topicCount


    fun loadNewTopic() {
        topicRepository.getCreateTopic()?.let {
            createTopic.n(it)
        }
    }


    fun getPreferences() = filterOptionsProvider

    fun getNewTopic() = topicRepository.getCreateTopic()

    /**
     * Only 0 maps to EMPTY; any other value is treated as AUTOMATED, matching getAutomatedFlag.
     */
    fun toCreateMode(intValue: Int): CreateTopicMode {
        return when (intValue) {
            0 -> CreateTopicMode.EMPTY
            else -> CreateTopicMode.AUTOMATED
        }
    }

    fun hasEmailNotification(topicId: Int): Boolean {
        var isEmailEnabled = false
        // Email is off for every topic until the settings have loaded; any matching entry with
        // email on makes it true.
        if (emailNotifications.getValue() is NotificationSettingsState.Loaded) {
            (emailNotifications.getValue() as NotificationSettingsState.Loaded).settings.forEach {
                if (it.topicId == topicId) {
                    if (it.emailNotification) {
                        isEmailEnabled = true
                    }
                }
            }
        }
        return isEmailEnabled
    }


    fun saveNewTopic(newTopic: CreateTopic) {
        // The draft is also written to the session store so loadNewTopic can restore it later.
        this.createTopic.n(newTopic)
        this.createTopic.getValue()?.let {
            topicRepository.setCreateTopic(it)
        }
    }


    fun saveTopicDetail() {
        this.topicDetail.getValue()?.let { topicDetail ->
            val contactType = getContactType()
            if (contactType == FilterMode.INCLUDE) {
                // An empty selection leaves the topic's saved contacts unchanged rather than
                // clearing them.
                if (selectedContacts.isNotEmpty()) {
                    topicDetail.setCommentatorList(selectedContacts)
                }
            } else if (contactType == FilterMode.EXCLUDE) {
                if (selectedContacts.isNotEmpty()) {
                    topicDetail.setExcludedCommentatorIdList(selectedContacts)
                }
            }

            disposables.a(
                feedRepository.execute(
                    topicDetail
                )
                    .p(schedulerProvider.io()).e { it.printStackTrace() }
                    .subscribe({
                        if (it) {
                            showTopicDetail(topicDetail)
                            getSaveResultEvent().n(Result.Success(it))
                            // Pending selections are cleared only after a successful save, so a
                            // failed save keeps them for a retry.
                            getSelectedContacts().clear()
                        } else {
                            getSaveResultEvent().n(
                                Result.Failed(
                                    context.getString(
                                        R.string.oops_something_went_wrong
                                    )
                                )
                            )
                        }
                    }, {
                        var message: String

                        if (it.message.orEmpty().contains("Unable to resolve host")) {
                            message =
                                context.getString(R.string.intercom_no_network_connection)
                        } else {
                            message = context.getString(R.string.oops_something_went_wrong)
                        }
                        // A server-supplied message replaces the network or generic text worked
                        // out above.
                        if (it is ApplicationException) {
                            message = it.errorMessage.toString()
                            getSaveResultEvent().n(Result.FailedWithMessage(message))
                        } else {
                            getSaveResultEvent().n(Result.Error(message))
                        }
                    })
            )
        }

    }


    fun getSaveSuccess() = saveSuccess

    fun getBriefType(): BriefScope? {
        // Without a draft topic, the scope last stored here is returned unchanged.
        this.createTopic.getValue()?.let {
            this.briefHeader.n(briefScopeFor(it.briefHeader))
        }
        return this.briefHeader.getValue()
    }

    fun getSaveResultEvent(): SingleLiveEvent<Result<Boolean>> = contactsEvent

    fun isTopicNameTaken(topicName: String): Boolean {
        return topicsList.getValue()?.let { topics ->
            if (!editMode) {
                topics.any { it.topicName == topicName }
            } else {
                topicDetail.getValue()?.let {
                    it.run {
                        topics.any {
                            it.topicName == topicName && it.topicId != topicId
                        }

                    }
                } ?: false
            }
        } ?: false
    }

    fun getDeleteResult() = deleteResult


    fun updateTopicSubscriptions(list: List<Topic>, mapKey: String = "") {
        feedState.n(TopicListState.Loading)
        val nonAdminTopics = list.filter { !it.isAdministrator() }
        val adminTopics = list.filter { it.isAdministrator() }

        val userId = topicRepository.getUserProfile()?.userID

        // Leaving shared topics needs the user id, so without a profile only the admin topics are
        // deleted.
        userId?.let { id ->
            sendDeleteOrLeaveEvent(false)
            nonAdminTopics.forEach {
                disposables.a(
                    removeSharedTopicUseCase.removeMember(
                        it.topicId.toString(),
                        id
                    ).p(schedulerProvider.io())
                        .subscribe(DeleteTopicCallback(list, this, mapKey, it),
                            DeleteTopicFailure(list, this, mapKey, it))
                )

            }
        }
        adminTopics.forEach {
            disposables.a(
                deleteTopicUseCase.execute(
                    it.topicId.toString()
                )
                    .p(schedulerProvider.io()).subscribe(AdminTopicDeleteCallback(list, this, mapKey, it),
                        DeleteFailureHandler(list, this, mapKey, it))
            )
        }
        sendDeleteOrLeaveEvent(true)
    }

    fun getSelectedBriefs(): List<Brief> {
        val selectedBriefs = mutableListOf<Brief>()
        val topic = createTopic.getValue()
        topic?.let {
            if (it.selectedIndividualBriefs.isNotEmpty()) {
                // selectedIndividualBriefs holds comma-separated ids, e.g. "3,7" gives [3, 7]; a
                // blank segment such as a trailing comma makes toInt throw.
                val tmpList =
                    it.selectedIndividualBriefs.split(",").map { it.toInt() }
                tmpList.forEach { selectedId ->
                    val item = briefs?.single { selectedId == it.briefId }
                    item?.let { selectedBriefs.add(it) }

                }
            }
        }
        // Briefs come back in the order of the stored ids.
        return selectedBriefs

    }

    fun getContactType(): FilterMode? {
        if (editMode) {
            topicDetail.getValue()?.let { topic ->
                topic.run {
                    // An explicit commentatorType wins; otherwise the mode is inferred from
                    // whichever list has entries and written back, with -1 for none.
                    when (commentatorType) {
                        0 -> return FilterMode.EXCLUDE

                        1 -> return FilterMode.INCLUDE
                    }
                    if (commentatorList.isNotEmpty()) {
                        commentatorType = 1
                        return FilterMode.INCLUDE
                    } else if (excludedCommentatorIdList.isNotEmpty()) {
                        commentatorType = 0
                        return FilterMode.EXCLUDE
                    } else {
                        commentatorType = -1
                        return FilterMode.NONE
                    }

                }
            }
        } else {
            // contactFilterType uses the same 1/2/0 codes as FilterMode.getIntValue.
            createTopic.getValue()?.let {
                when (it.contactFilterType) {
                    1 -> filterModeState.n(FilterMode.INCLUDE)

                    2 -> filterModeState.n(FilterMode.EXCLUDE)

                    else -> filterModeState.n(FilterMode.NONE)

                }
            }
        }
        // In edit mode with no topic detail, this returns whatever mode was last stored here,
        // which may be null.
        return filterModeState.getValue()
    }

    fun collectContacts(): List<Contact> {
        val commentatorList = mutableListOf<Contact>()
        var creatTopicContacts = mutableListOf<Contact>()
        if (editMode) {
            topicDetail.getValue()?.let {
                // The include list takes precedence; the excluded list is shown only when no
                // contacts are included.
                if (it.commentatorList.isNotEmpty()) {

                    it.commentatorList.forEach {
                        // contactId and contactName are filled from the commentator fields so both
                        // lists look like ordinary contacts.
                        it.contactId = it.id.toString()
                        it.commentatorName?.let { name ->
                            it.contactName = name
                        }
                    }
                    commentatorList.addAll(it.commentatorList)
                } else if (it.excludedCommentatorIdList.isNotEmpty()) {
                    it.excludedCommentatorIdList.forEach {
                        val text: String = it.id.toString()
                        it.contactId = text
                        it.commentatorName?.let { name ->
                            it.contactName = name
                        }
                    }
                    commentatorList.addAll(it.excludedCommentatorIdList)
                }
            }
        } else {
            createTopic.getValue()?.let {
                if (it.selectedContacts.isNotEmpty()) {
                    // In create mode the chosen contacts are kept as a JSON array string on the
                    // draft topic.
                    val type: Type = object : TypeToken<MutableList<Contact>>() {}.type
                    val contacts: MutableList<Contact> =
                        GsonBuilder().create().fromJson(it.selectedContacts, type)

                    creatTopicContacts = contacts.toMutableList()
                }
            }

        }

        creatTopicContacts.let { commentatorList.addAll(it) }

        // Pending selections are added last, so distinctBy keeps the stored entry when an id
        // appears in both.
        commentatorList.addAll(selectedContacts)
        // one entry per contact id, ordered by name ignoring case
        return commentatorList.distinctBy { it.id }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.contactName })
    }

    /**
     * The result follows the order of the loaded topics, not of topicIds, and is null before
     * topics are loaded.
     */
    fun getTopicsByIds(
        topicIds: List<Int>,
    ): List<Topic>? {
        return topicsList.getValue()?.let { topicList ->
            val filteredTopics = mutableListOf<Topic>()
            topicList.forEach {
                if (topicIds.contains(it.topicId)) {
                    filteredTopics.add(it)
                }
            }
            filteredTopics
        }
    }

    fun isPushNotificationEnabled(topicId: Int): Boolean {
        // With no push settings, every topic reports notifications off.
        if (pushNotifications.isEmpty()) {
            return false
        }
        pushNotifications.forEach {
            // The notification keeps the topic id as a string, so the int id is converted before
            // comparing.
            if (it.topicId == topicId.toString()) {

                if (it.isNotificationEnabled) {
                    return true
                }
            }
        }
        return false
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
    }

    enum class FilterMode {
        INCLUDE, EXCLUDE, NONE;

        fun getIntValue(): Int {
            return when (this) {
                INCLUDE -> 1
                EXCLUDE -> 2
                NONE -> 0
            }
        }
    }

    enum class BriefScope {
        ALL_BRIEFS, INDIVIDUAL_BRIEFS;

        fun getIntValue(): Int {
            return when (this) {
                ALL_BRIEFS -> 1
                INDIVIDUAL_BRIEFS -> 2

            }
        }
    }

    enum class CreateTopicMode {
        AUTOMATED, EMPTY;

        fun getAutomatedFlag(): Int {
            return when (this) {
                AUTOMATED -> 1
                EMPTY -> 0
            }
        }

        fun getAnalyticsName(): String {
            return when (this) {
                AUTOMATED -> "Tap - Create Topic Automated"
                EMPTY -> "Tap - Create Topic Empty"
            }
        }
    }


    private enum class Greeting(private val greeting: String) {
        MORNING("Good morning"), AFTERNOON("Good afternoon"), EVENING("Good evening"), ELSE("Hello");

        fun getGreeting(): String = greeting
    }

}
