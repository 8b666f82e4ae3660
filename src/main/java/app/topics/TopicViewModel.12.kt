package app.topics

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.report3.ReportSharingViewModel
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import app.coverage.PercentChangeUseCase
import app.topic.ActiveTopicAlertsLoader
import app.topic.AnalyticsTracker
import app.topic.BriefRepository
import app.topic.EmailNotificationUseCase
import app.topic.MediaOutletRepository
import app.topic.RenameGroupUseCase
import app.factory.ReportListLoader2
import app.settings.NotificationSettingsState
import app.util.Event
import app.util.EventWrapper
import app.util.SingleLiveEvent
import app.util.Resource
import app.domain.repository.UserSessionStore
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected

class TopicViewModel(
    private val userSessionStore: UserSessionStore,
    private val briefRepository: BriefRepository,
    private val emailNotificationUseCase: EmailNotificationUseCase,
    private val mediaOutletRepository: MediaOutletRepository,
    private val activeNotificationsUseCase: ActiveTopicAlertsLoader,
    private val coverageTotalPercentageDifferenceUseCase: PercentChangeUseCase,
    private val renameGroupUseCase: RenameGroupUseCase,
    val analyticsTracker: AnalyticsTracker,
    private val alertRepository: ReportListLoader2
) : ReportSharingViewModel() {

    private var groupName: String? = null
    private var topicFeedRequested = false
    private var allTopicsFeedRequested = false

    val topicScreenState = MutableLiveData<TopicState>()
    val selectedTopic = MutableLiveData<Topic>()
    val topicFilter = FilterItemSelected()
    val briefsEvent = SingleLiveEvent<Event<Boolean>>()

    var allTopicFilter = FilterItemSelected()
    val allTopicsList = MutableLiveData<List<Topic>>()
    val newsFeedListing: LiveData<Listing<NewsFeed>> = MutableLiveData()
    val feedTitle: LiveData<String> = MutableLiveData()
    val allTopicsNewsFeedListing: LiveData<Listing<NewsFeed>> = MutableLiveData()
    val mediaFeedTitle: LiveData<String> = MutableLiveData()
    val mediaOutletSearchKeyword = MutableLiveData<String>()

    var mediaOutletPagedList: LiveData<u0.y_2<MediaOutlet>> = MutableLiveData()
    val contactSearchKeyword = MutableLiveData<String>()
    var contactListing: LiveData<u0.y_2<Contact>> = MutableLiveData()

    var briefsLoaded: MutableLiveData<Boolean>? = MutableLiveData()
    var isAutoSaveDialogVisible = MutableLiveData<Boolean>()
    var isSwipeToListingEnabled = MutableLiveData<Boolean>()
    var isEmailNotificationsEnabled = MutableLiveData<Boolean>()
    var isAutoSave = MutableLiveData<Boolean>()

    val topicSettingsState = MutableLiveData<NotificationSettingsState>()

    private var originalPushNotifications: List<TopicPushNotification> = emptyList()

    var isAndroidCheckboxChecked = MutableLiveData<Boolean>()
    var isBriefCheckboxChecked = MutableLiveData<Boolean>()

    val dateLabel = MutableLiveData<String>()
    val headerLabel = MutableLiveData<String>()
    val percentageChangeText = MutableLiveData<String>()

    val topicNotificationOffEvent = MutableLiveData<EventWrapper<Boolean>>()
    val topicNotificationOnEvent = MutableLiveData<EventWrapper<Boolean>>()

    var originalContacts: ArrayList<Contact> = ArrayList()

    private enum class TimeOfDay(val greeting: String) {
        MORNING("Good morning"),
        AFTERNOON("Good afternoon"),
        EVENING("Good evening"),
        ELSE("Hello")
    }

    enum class CreateTopicType {
        AUTOMATED,
        EMPTY;

        val eventName: String
            get() = when (this) {
                AUTOMATED -> "Tap - Create Topic Automated"
                EMPTY -> "Tap - Create Topic Empty"
            }

        /**
         * These values do not follow declaration order: EMPTY is 0 although it is declared second,
         * so reordering the constants does not change what is sent.
         */
        val intValue: Int
            get() = when (this) {
                AUTOMATED -> 1
                EMPTY -> 0
            }
    }

    enum class BriefScope {
        ALL_BRIEFS,
        INDIVIDUAL_BRIEFS;

        val intValue: Int
            get() = when (this) {
                ALL_BRIEFS -> 1
                INDIVIDUAL_BRIEFS -> 2
            }
    }

    enum class FilterMode {
        INCLUDE,
        EXCLUDE,
        NONE;

        /**
         * NONE maps to 0 even though it is declared last.
         */
        val intValue: Int
            get() = when (this) {
                INCLUDE -> 1
                EXCLUDE -> 2
                NONE -> 0
            }
    }

    fun loadBriefs(showBriefs: Boolean?) {
        compositeDisposable.a(
            briefRepository.getBriefs()
                .p(schedulers.io())
                .subscribe({ briefs ->
                    setBriefs(briefs)
                    briefsLoaded?.n(showBriefs)
                }, { e ->
                    bj.a_2.d(e)
                    briefsLoaded?.n(false)
                })
        )
    }

    /**
     * The Disposable returned by subscribe is not added to compositeDisposable, so this rename is
     * not cleared with the other subscriptions; the annotation silences the lint warning for the
     * dropped result.
     */
    @SuppressLint("CheckResult")
    fun renameGroup(groupId: Int) {
        // groupName is a mutable property, so it is copied to a local before the null check; when
        // it is null no rename request is made and groupRenameState is left unchanged.
        val name = groupName
        if (name != null) {
            renameGroupUseCase.rename(TopicGroup(groupId, name))
                .p(schedulers.ui())
                .doOnSubscribe { groupRenameState.l(Resource.loading()) }
                .subscribe({ result ->
                    groupRenameState.l(Resource.success(result))
                }, { e ->
                    bj.a_2.d(e)
                    // Every failure, whatever its cause, shows this same message.
                    groupRenameState.l(Resource.error("Please choose a different name."))
                })
        }
    }

    /**
     * Returns null when the list is not set yet or no topic has this id; with duplicate ids the
     * first match wins.
     */
    fun findTopic(topicId: Int): Topic? =
        allTopicsList.value?.firstOrNull { it.topicId == topicId }

    fun selectTopic(topic: Topic, loadFeed: Boolean) {
        selectedTopic.n(topic)
        // The flag is overwritten on every call, so a later call with loadFeed false clears an
        // earlier request.
        topicFeedRequested = loadFeed
        if (loadFeed) {
            loadTopicsFeed(listOf(topic), topicFilter)
        }
    }

    fun loadActiveNotifications(topicId: Int) {
        val profile = userSessionStore.getUserProfile()
        // Without a user profile nothing is requested, because onActiveAlertsLoaded needs the
        // profile.
        if (profile != null) {
            compositeDisposable.a(
                activeNotificationsUseCase.load()
                    .p(schedulers.io())
                    .e { bj.a_2.d(it) }
                    .subscribe({ alerts ->
                        onActiveAlertsLoaded(topicId, profile, alerts)
                    }, { })
            )
        }
    }

    fun setAllTopics(topics: List<Topic>, loadFeed: Boolean) {
        allTopicsList.n(topics)
        // Same rule as topicFeedRequested, but for the all-topics feed, which uses allTopicFilter
        // instead of topicFilter.
        allTopicsFeedRequested = loadFeed
        if (loadFeed) {
            loadTopicsFeed(topics, allTopicFilter, true)
        }
    }

    fun loadNotificationSettings(topic: Topic) {
        topicSettingsState.n(NotificationSettingsState.Loading)
        compositeDisposable.a(
            emailNotificationUseCase.getEmailNotification(topic.topicId.toString())
                .p(schedulers.io())
                .subscribe({ response ->
                    if (response?.data?.alertDetails != null) {
                        topicSettingsState.n(NotificationSettingsState.Success(response.data))
                        setNotificationSettings(notificationSettingsMapper.map(response.data))
                        setEmailNotification(response.data)
                        handleEmailNotification(response.data)
                    } else {
                        topicSettingsState.n(NotificationSettingsState.Empty)
                        // Both the Empty branch and the error branch install default filters, so
                        // the settings screen always receives a settings object.
                        setNotificationSettings(TopicNotificationSettings(TopicNotificationSettings.Filters()))
                    }
                }, { e ->
                    topicSettingsState.n(NotificationSettingsState.Error(e as Exception))
                    val filters = TopicNotificationSettings.Filters()
                    setNotificationSettings(TopicNotificationSettings(filters))
                })
        )
    }

    fun loadCoverageDifference(topics: List<Topic>) {
        // Topics with ids 3 and 7 give "3,7"; order follows the list.
        val topicIds = topics.joinToString(",") { it.topicId.toString() }
        compositeDisposable.a(
            coverageTotalPercentageDifferenceUseCase.getPercentageDifference(topicIds)
                .p(schedulers.io())
                .subscribe({ difference ->
                    percentageChangeText.n("$difference%")
                    // Arrow icon follows the sign of the whole-number change; 0 means no icon.
                    coverageChangeIcon.n(
                        when {
                            // Truncation by toInt() decides the arrow, so only a change that
                            // truncates to a nonzero whole number gets an icon, while the text
                            // above keeps the full value.
                            difference.toInt() > 0 -> R.drawable.ic_arrow_upward
                            difference.toInt() < 0 -> R.drawable.ic_arrow_downward
                            else -> 0
                        }
                    )
                }, { e ->
                    bj.a_2.d(e)
                    // On failure the text is "0" without a percent sign, and the icon is cleared.
                    percentageChangeText.n("0")
                    coverageChangeIcon.n(0)
                })
        )
    }

    fun retryNewsFeed() {
        // Does nothing until a listing with a retry action has been set.
        newsFeedListing.value?.retry?.invoke()
    }

    fun retryAllTopicsNewsFeed() {
        allTopicsNewsFeedListing.value?.retry?.invoke()
    }
}
