package app.topics

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.analytics.AnalyticsTracker
import app.base.BaseViewModel
import app.coverage.PercentChangeUseCase
import app.data.ContactsRepository
import app.topic.MediaOutletRepository
import app.data.NewsFeedRepository
import app.domain.repository.ReportLocalRepository
import app.email.EmailNotificationsState
import app.feed.LoadResult
import app.feed3.ListState
import app.mapper.NotificationSettingsMapper
import app.mapper.TopicDetailMapper
import topics.ui.Outcome
import notifications.NotificationChecker
import app.onboarding.OnBoardingEvent
import app.report.ReportRepository
import session.UpdateSubscriptionUseCase
import app.domain.repository.UserSessionStore
import app.settings.NotificationEvent
import app.settings.NotificationSettingsState
import app.settings.NotificationSettingsStateHolder
import app.topic.ActiveTopicAlertsLoader
import app.topic.BriefRepository
import app.topic.BriefsUseCase
import app.topic.CreateTopicUseCase
import app.topic.DeleteTopicUseCase
import app.topic.DeliveryUsersUseCase
import app.topic.DisableTopicNotificationUseCase
import app.topic.EmailNotificationUseCase
import app.topic.FilterStore
import app.topic.FiltersUseCase
import app.topic.GetTopicDetailsUseCase
import app.topic.LocationsLoader
import app.topic.MediaOutletListingProvider
import app.topic.MoveTopicToGroupUseCase
import app.topic.MoveTopicUseCase
import app.topic.NewsFeedListingProvider
import app.topic.PreviousActivityLoader
import app.topic.RenameTopicGroupUseCase
import app.topic.TopicContactsListingUseCase
import app.topic.TopicContactsProvider
import app.topic.TopicCountUseCase
import app.topic.TopicCoverageUseCase
import app.topic.TopicEmailNotifier
import app.topic.TopicEmailSettingsUseCase
import app.topic.TopicGroupCreator
import app.topic.TopicGroupDeleter
import app.topic.TopicGroupsUseCase
import app.topic.TopicLastVisitedUseCase
import app.topic.TopicMemberRepository
import app.topic.TopicNotificationsUseCase
import app.topic.TopicPushSettingsUseCase
import app.topic.TopicSentimentUseCase
import app.topic.TopicsByFilterUseCase
import app.topic.TopicsConfigHolder
import app.topic.TopicsRepositoryHolder
import app.topic.TopicsUseCase
import app.topic.UpdateTopicOrderUseCase
import app.topic.UpdateTopicUseCase
import app.topic2.TopicState
import app.topiccreate.TopicCreateViewModel
import app.util.Event
import app.util.Resource
import app.util.Result
import app.util.SingleLiveEvent
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.ContactsListing
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.MediaOutletsListing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import java.util.ArrayList
import java.util.Timer
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the state for the topic screens as LiveData fields that the views observe. Fields created
 * with a value deliver it to an observer straight away; those created empty stay silent until
 * their first set or post.
 */
class TopicViewModel @Inject constructor(
    private val topicsUseCase: TopicsUseCase,
    private val getTopicDetailsUseCase: GetTopicDetailsUseCase,
    private val updateUseCase: UpdateTopicUseCase,
    private val deleteTopicUseCase: DeleteTopicUseCase,
    private val createTopicUseCase: CreateTopicUseCase,
    private val filtersUseCase: FiltersUseCase,
    private val contextProvider2: TopicGroupsUseCase,
    private val topicGroupCreator: TopicGroupCreator,
    private val topicGroupDeleter: TopicGroupDeleter,
    private val newsFeedRepository: NewsFeedRepository,
    private val mediaOutletRepository: MediaOutletRepository,
    private val moveTopicUseCase: MoveTopicUseCase,
    private val updateTopicOrderUseCase: UpdateTopicOrderUseCase,
    private val topicCountUseCase: TopicCountUseCase,
    private val contactsRepository: ContactsRepository,
    private val repositoryHolder: TopicsByFilterUseCase,
    private val lastVisitedInteractor: TopicLastVisitedUseCase,
    private val topicEmailSettingsUseCase: TopicEmailSettingsUseCase,
    private val emailNotificationUseCase: EmailNotificationUseCase,
    private val disableTopicNotificationUseCase: DisableTopicNotificationUseCase,
    private val topicEmailNotifier: TopicEmailNotifier,
    private val deliveryUsersUseCase: DeliveryUsersUseCase,
    private val topicLocationsRepository: LocationsLoader,
    private val previousActivityLoader: PreviousActivityLoader,
    val analyticsTracker: AnalyticsTracker,
    private val context: Context,
    private val userSessionStore: UserSessionStore,
    private val userContactsUseCase: TopicContactsListingUseCase,
    private val topicContactsProvider: TopicContactsProvider,
    private val topicMemberRepository: TopicMemberRepository,
    private val briefUseCase: UpdateSubscriptionUseCase,
    private val domainRepository: ReportLocalRepository,
    private val notificationChecker: NotificationChecker,
    private val mediaOutletListingProvider: MediaOutletListingProvider,
    private val newsFeedListingProvider: NewsFeedListingProvider,
    private val activeTopicAlertsLoader: ActiveTopicAlertsLoader,
    private val briefRepository: BriefRepository,
    private val percentChangeUseCase: PercentChangeUseCase,
    private val topicsConfigHolder: TopicsConfigHolder,
    private val topicsRepository: TopicsRepositoryHolder,
    private val filterStore: FilterStore,
    private val renameTopicGroupUseCase: RenameTopicGroupUseCase,
    private val stringRepository: TopicNotificationsUseCase,
    private val topicSentimentUseCase: TopicSentimentUseCase,
    private val topicPushSettingsUseCase: TopicPushSettingsUseCase,
    private val moveTopicToGroupUseCase: MoveTopicToGroupUseCase,
    private val briefsUseCase: BriefsUseCase,
    private val topicDetailMapper: TopicDetailMapper,
    private val topicCoverageUseCase: TopicCoverageUseCase,
    private val locationMapper: NotificationSettingsMapper,
    private val reportRepository: ReportRepository
) : BaseViewModel() {

    enum class CreateTopicMode {
        AUTOMATED, EMPTY;

        /**
         * These strings are the analytics event names, so editing them changes what is recorded.
         */
        fun getAnalyticsName(): String = when (this) {
            AUTOMATED -> "Tap - Create Topic Automated"
            EMPTY -> "Tap - Create Topic Empty"
        }

        /**
         * AUTOMATED maps to 1 and EMPTY to 0, which makes the flag readable as a boolean.
         */
        fun getAutomatedFlag(): Int = when (this) {
            AUTOMATED -> 1
            EMPTY -> 0
        }
    }

    enum class FilterMode {
        INCLUDE, EXCLUDE, NONE;

        /**
         * These numbers are not the ordinals: INCLUDE has ordinal 0 but value 1, and NONE has
         * ordinal 2 but value 0. Always send getIntValue(), never ordinal.
         */
        fun getIntValue(): Int = when (this) {
            INCLUDE -> 1
            EXCLUDE -> 2
            NONE -> 0
        }
    }

    enum class TopicVisibility {
        PRIVATE, SHARED;

        /**
         * The values start at 1 (PRIVATE 1, SHARED 2), so 0 is never a visibility value.
         */
        fun getVisibilityValue(): Int = when (this) {
            PRIVATE -> 1
            SHARED -> 2
        }
        /**
         * These analytics names are separate from getVisibilityValue, so renaming one does not
         * change the other.
         */
        fun getAnalyticsName(): String = when (this) {
            PRIVATE -> "Topic Private"
            SHARED -> "Topic Shared"
        }
    }

    enum class BriefScope {
        ALL_BRIEFS, INDIVIDUAL_BRIEFS;
        /**
         * ALL_BRIEFS maps to 1 and INDIVIDUAL_BRIEFS to 2. Like the other enums here, no value is
         * 0.
         */
        fun getIntValue2(): Int  = when (this) {
            ALL_BRIEFS -> 1
            INDIVIDUAL_BRIEFS -> 2
        }
    }

    var createTopicMode = MutableLiveData<CreateTopicMode>()
    val briefsState = MutableLiveData<OperationResult>()
    val contactsState2 = MutableLiveData<VisitedTopicsState>()
    private var topicDetails: List<TopicDetail>? =
        null

    val refreshSignal = MutableLiveData<Any>()
    val selectedTopic = MutableLiveData<Topic>()
    val topicDetail = MutableLiveData<TopicDetail>()
    val keywordLive = MutableLiveData<String>()
    // This is the same instance as keywordLive, exposed read-only, so whatever is set on
    // keywordLive reaches its observers.
    val keywordText: LiveData<String> = keywordLive


    val countdownTimer: Lazy<Any>? = null

    var currentPosition: Int = 0
    private val analytics6: AnalyticsTracker? = null
    var isBriefsLoaded = MutableLiveData<Boolean>(false)

    var isLoadingMore2 : Boolean = false

    var isContactsLoaded = MutableLiveData<Boolean>(false)
    private var isLoadingMore = MutableLiveData<Boolean>(false)
    // This returns the mutable instance itself, so callers can write the loading flag as well as
    // read it.
    fun isLoadingMore(): MutableLiveData<Boolean>
    {
        return isLoadingMore
    }
    private val topicFilter: FilterItemSelected? = null
    private val filterState = MutableLiveData<UiState>()
    private val greetingState = MutableLiveData<TopicGroupState>()
    val briefsEvent = SingleLiveEvent<Result<Boolean>>()
    val contactsEvent = SingleLiveEvent<Result<Boolean>>()
    private val contactsState = MutableLiveData<LoadResult>()
    private var allTopicsFilter: FilterItemSelected? = null
    // Starts as an empty list rather than null, so observers get an empty list on attach.
    private val topicsList = MutableLiveData<List<Topic>>(emptyList())
    private var topicGroups: List<TopicGroup> = emptyList()
    private val topicOrderState = MutableLiveData<TopicOrderState>()

    private val detailState: MutableLiveData<TopicOrderState> = MutableLiveData()

    private val groupFilteredOrders: MutableLiveData<TopicOrderState> = MutableLiveData()

    private val deleteState: MutableLiveData<TopicOrderState> = MutableLiveData()

    // Each Listing set here replaces the source behind every switchMap below. Observers then
    // follow the new Listing's streams and stop receiving from the old one.
    val newsFeedListing: LiveData<Listing<NewsFeed>> = MutableLiveData()
    // This is a var. Reassigning it leaves existing observers attached to the previous LiveData,
    // so they receive nothing further.
    var newsFeedPagedList = newsFeedListing.switchMap { it.pagedList }
    // Both feed filters start at ListState.INITIAL, so the first observer sees INITIAL rather than
    // nothing.
    private val feedTimeFilter: LiveData<ListState> = MutableLiveData(ListState.INITIAL)
    private val feedCoverageFilter: LiveData<ListState> = MutableLiveData(ListState.INITIAL)
    val feedTitle: LiveData<String> = MutableLiveData("")

    val allTopicsListing: LiveData<Listing<NewsFeed>> = MutableLiveData()
    var allTopicsPagedList = allTopicsListing.switchMap { it.pagedList }
    // The paged list and these three states come from the same Listing, so they always switch
    // together when allTopicsListing changes.
    val allTopicsInitialLoadState = allTopicsListing.switchMap { it.initialLoad }
    val allTopicsLoadMoreState = allTopicsListing.switchMap { it.loadMore }
    val allTopicsTotalItemCount = allTopicsListing.switchMap { it.totalItemCount }
    val headlineLabel = MutableLiveData<String>()

    val mediaOutletListing: LiveData<MediaOutletsListing<MediaOutlet>> = MutableLiveData()
    // This switches along with mediaOutletNetworkState whenever mediaOutletListing gets a new
    // value.
    var mediaOutletPagedList = mediaOutletListing.switchMap { it.pagedList }
    val mediaOutletNetworkState = mediaOutletListing.switchMap { it.networkState }
    var mediaOutlets: List<MediaOutlet> = emptyList()

    val contactSearchText = MutableLiveData("")
    val contactListing: LiveData<ContactsListing<Contact>> = MutableLiveData()
    // This switches along with contactNetworkState whenever contactListing gets a new value.
    var contactPagedList = contactListing.switchMap { it.pagedList }
    val contactNetworkState = contactListing.switchMap { it.networkState }
    var contacts: List<Contact> = emptyList()

    val contactFilterText = MutableLiveData("")
    private val contactSearchText2 = MutableLiveData("")
    var isEmailNotificationsEnabled = MutableLiveData<Boolean>(false)

    // Created without a value, so observers are not called until the first result is set.
    var deleteSuccess = MutableLiveData<Boolean>()
    var dataLoading = MutableLiveData<Boolean>()

    // Starts false, so an observer attached before any create completes sees false immediately.
    var createSuccess = MutableLiveData(false)

    // Starts at NONE, whose int value is 0.
    var commentatorMode = MutableLiveData(FilterMode.NONE)
    var mediaOutletsState = MutableLiveData<List<MediaOutlet>?>(emptyList())
    var contactsData = MutableLiveData<List<Contact>>()
    private var locations: Map<String, List<Location>> = emptyMap()
    var isAutoSave = MutableLiveData(false)
    var isTopicUpdating = MutableLiveData(false)

    var contactsChanged = MutableLiveData(false)
    var isGroupRenaming = MutableLiveData(false)
    // Null means no visibility has been chosen yet. Check for null before calling
    // getVisibilityValue or getAnalyticsName.
    val topicVisibility = MutableLiveData<TopicVisibility?>(null)

    // As a StateFlow, setting the value it already holds emits nothing to collectors.
    private val isSubmitting = MutableStateFlow(false)
    val createTopic = MutableLiveData<CreateTopic>()

    val isNameValid = MutableLiveData(false)
    var editable: Boolean = false
    val isFirstLoad = MutableLiveData(true)
    val keywordUpdates = MutableLiveData<String>()

    // The brief scope starts at ALL_BRIEFS, which maps to 1.
    val briefHeader = MutableLiveData(BriefScope.ALL_BRIEFS)
    private val isBusy = MutableLiveData<Boolean>(false)

    private var navigationStack = ArrayList<TopicCreateViewModel.FilterItem>()
    private var editMode = false
    private var isRefreshing = false
    // A java.util.Timer starts its worker thread when it is constructed. That thread keeps running
    // until cancel() is called on the timer.
    private val debounceTimer = Timer()
    private var briefs: List<Brief> = emptyList()
    private var deliveryUsers: List<DeliveryUser> = emptyList()
    private val feedState = MutableLiveData<FilterAdapter>()
    private val pendingEvent = MutableLiveData<TopicState>()
    private val notificationState = MutableLiveData<NotificationSettingsState>()
    private val notificationSettingsState = MutableLiveData<NotificationSettingsStateHolder>()
    val contactSearchState = MutableLiveData<NotificationEvent>()
    private var previousActivity: PreviousActivity? = null
    private var pushNotifications: List<TopicPushNotification> = emptyList()
    private var originalPushNotifications: List<TopicPushNotification> = emptyList()
    private var notificationSettings: TopicNotificationSettings? = null
    private var cancelEnabled = MutableLiveData<Boolean>()
    var followEnabled = MutableLiveData<Boolean>()

    var isEmailEnabled = MutableLiveData<Boolean>()
    private var editable2: Boolean = false
    var navigationEvent: MutableLiveData<Outcome> = MutableLiveData()
    private var emailNotifications = MutableLiveData<EmailNotificationsState>()
    private val loadingState2 = MutableLiveData<Event<OnBoardingEvent>>()
    private val dateLabel = MutableLiveData<String?>()
    private val errorMessage = MutableLiveData<String>()
    private val sentimentChangeText = MutableLiveData<String?>()
    private val errorState = MutableLiveData<Int>()

    private var selectedGroup: TopicGroup? = null
    private val percentChange = MutableLiveData<String?>()
    private val topicCount = MutableLiveData<Int>(0)

    // The public MutableLiveData fields from here down are paired with private LiveData fields
    // that refer to the same object. A set through either name reaches the same observers.
    val closeEvent = MutableLiveData<Event<Boolean>>()

    private val closeEventLive: LiveData<Event<Boolean>> = closeEvent

    val deleteState2 = MutableLiveData<Event<Boolean>>()
    // This is the same instance as deleteState2, despite the different name.
    private val shareEvent: LiveData<Event<Boolean>> = deleteState2

    val copyLinkEvent = MutableLiveData<Event<String>>()
    private val copyLinkValue: LiveData<Event<String>> = copyLinkEvent

    private var allTopicsMode = false
    private var topicName: String? = null
    private val navigationData = MutableLiveData<Resource<String>>()
    private val groupNameState: LiveData<Resource<String>> = navigationData
    private val filterModeState =
        MutableLiveData<TopicUpdateState>()

    // This is both a var and a mutable list. Reassigning it and adding to it are separate changes,
    // and neither one notifies any observer.
    var selectedContacts: ArrayList<Contact> = arrayListOf()
    private var sortOption: SortSelection? = null
    val createTopicResult = MutableLiveData<Event<Boolean>>()

    private val createTopicResultLive: LiveData<Event<Boolean>> = createTopicResult

    val contactsVisible = MutableLiveData<Event<Boolean>>()
    // This is the same instance as contactsVisible.
    private val deleteResult: LiveData<Event<Boolean>> = contactsVisible
    val deleteTopicLive = MutableLiveData<Event<Boolean>>()
    // This is the same instance as deleteTopicLive.
    private val deleteResult2: LiveData<Event<Boolean>> = deleteTopicLive
    val contactsHint = MutableLiveData<Event<Boolean>>()

    // This is the same instance as contactsHint.
    private val contactsVisibleData: LiveData<Event<Boolean>> = contactsHint
    // With Void? the only possible payload is null, so the emission itself is the signal.
    val refreshEvent = MutableLiveData<Event<Void?>>()
    val refreshValue: LiveData<Event<Void?>> = refreshEvent
}
