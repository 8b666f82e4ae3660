package app.topics

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.navigation.Navigation
import androidx.paging.PagedList
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.coverage.PercentChangeUseCase
import app.domain.repository.ReportLocalRepository
import app.domain.repository.TopicPreferencesRepository
import app.domain.repository.TopicRepository
import app.domain.repository.UserSessionStore
import app.feed.LoadResult
import app.feed3.ListState
import app.feed3.SwipeState
import app.filter2.FilterLoader
import app.filter2.FilterSaver
import app.mapper.NotificationSettingsMapper
import app.mapper.TopicDetailMapper
import app.onboarding.OnBoardingEvent
import app.report3.ReportSharingViewModel
import app.topic.ActiveTopicAlertsLoader
import app.topic.CreateTopicUseCase
import app.topic.DeleteTopicUseCase
import app.topic.DeliveryUsersUseCase
import app.topic.DisableTopicNotificationUseCase
import app.topic.EmailNotificationUseCase
import app.topic.FiltersUseCase
import app.topic.GetTopicDetailsUseCase
import app.topic.LocationsLoader
import app.topic.MediaOutletListingProvider
import app.topic.MoveTopicUseCase
import app.topic.NewsFeedListingProvider
import app.topic.PreviousActivityLoader
import app.topic.TopicContactsListingUseCase
import app.topic.TopicCountUseCase
import app.topic.TopicEmailNotifier
import app.topic.TopicEmailSettingsUseCase
import app.topic.TopicGroupCreator
import app.topic.TopicGroupDeleter
import app.topic.TopicGroupsUseCase
import app.topic.TopicLastVisitedUseCase
import app.topic.TopicsByFilterUseCase
import app.topic.TopicsUseCase
import app.topic.UpdateTopicOrderUseCase
import app.topic.UpdateTopicUseCase
import app.topic2.TopicState
import app.topiccreate.TopicCreateViewModel
import app.topicgroup.TopicGroupDirections
import app.util.Event
import app.util.Resource
import app.util.Result
import app.util.SingleLiveEvent
import app.util.applySchedulers
import app.util.applySingleSchedulers
import app.util.daysAgoIso
import app.util.defaultTimeZone
import app.util.formatDate
import app.util.formatDateRange
import app.util.formatDateUs
import app.util.nowIso8601
import app.util.nowMillis
import app.util.subscribeCompletable
import app.util.subscribeSingle
import app.util.trackTopicItem
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.DeliveryUserPermission
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.MoveTopicToGroupResponse
import com.dalvitor.mediaportal.data.network.models.TopicCreateResponse
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicPushNotification
import com.dalvitor.mediaportal.data.network.models.TopicSharedUser
import com.dalvitor.mediaportal.data.network.models.request.TopicNotificationRequest
import com.dalvitor.mediaportal.data.network.models.request.UpdateTopicOrderRequest
import com.dalvitor.mediaportal.data.network.models.request.UserPreference
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.ContactsListing
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.MediaOutletsListing
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Report
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicAlert
import com.dalvitor.mediaportal.domain.models.TopicEmailNotificationSettings
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.UserProfile
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.FilterScreen
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import com.dalvitor.mediaportal.presentation.main.topics.TopicsFragment
import com.dalvitor.mediaportal.presentation.main.topics.create.TopicCreateFragment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import notifications.NotificationChecker
import session.UpdateSubscriptionUseCase
import state.LoadState
import timber.log.Timber
import topics.ui.Outcome

/**
 * Holds the state for the topic screens as LiveData fields that the views observe. Fields created
 * with a value deliver it to an observer straight away; those created empty stay silent until
 * their first set or post.
 *
 * ViewModel behind the topic screens. The session store, report repository, tracker and context go
 * to ReportSharingViewModel, and the same instances are also kept here as private properties.
 */
class TopicViewModel @Inject constructor(
    private val topicsUseCase: TopicsUseCase,
    private val getTopicDetailsUseCase: GetTopicDetailsUseCase,
    private val updateUseCase: UpdateTopicUseCase,
    private val deleteTopicUseCase: DeleteTopicUseCase,
    private val createTopicUseCase: CreateTopicUseCase,
    private val filtersUseCase: FiltersUseCase,
    private val topicGroupsUseCase: TopicGroupsUseCase,
    private val topicGroupCreator: TopicGroupCreator,
    private val topicGroupDeleter: TopicGroupDeleter,
    private val moveTopicUseCase: MoveTopicUseCase,
    private val updateTopicOrderUseCase: UpdateTopicOrderUseCase,
    private val topicCountUseCase: TopicCountUseCase,
    private val topicsByFilterUseCase: TopicsByFilterUseCase,
    private val topicLastVisitedUseCase: TopicLastVisitedUseCase,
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
    private val reportLocalRepository: ReportLocalRepository,
    private val notificationChecker: NotificationChecker,
    private val mediaOutletListingProvider: MediaOutletListingProvider,
    private val newsFeedListingProvider: NewsFeedListingProvider,
    private val activeTopicAlertsLoader: ActiveTopicAlertsLoader,
    private val percentChangeUseCase: PercentChangeUseCase,
    private val topicDetailMapper: TopicDetailMapper,
    private val notificationSettingsMapper: NotificationSettingsMapper,
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase,
    private val saveFeedFiltersUseCase: FilterSaver,
    private val getFeedFiltersUseCase: FilterLoader,
    // Briefs, topic members, push notification settings, group renames and the stored topic
    // filters are read and written straight through the topic repository.
    private val topicRepository: TopicRepository,
    // The topics sort order and the topics' last visit dates are kept in the user's preferences.
    private val topicPreferencesRepository: TopicPreferencesRepository
) : ReportSharingViewModel(userSessionStore, reportLocalRepository, analyticsTracker, context) {

    // The kind of draft the create flow starts; createTopicOption starts as AUTOMATED, and
    // toCreateMode turns a stored flag back into a mode.
    enum class CreateTopicMode {
        AUTOMATED, EMPTY;

        /**
         * Action names sent by trackCreateTypeTapped for the mode the user chose.
         */
        val analyticsName: String
            get() = when (this) {
                AUTOMATED -> "Tap - Create Topic Automated"
                EMPTY -> "Tap - Create Topic Empty"
            }

        /**
         * AUTOMATED maps to 1 although its ordinal is 0, so ordinal cannot stand in for this flag.
         * AUTOMATED stores 1 and EMPTY stores 0 as the topic type of the draft.
         */
        val automatedFlag: Int
            get() = when (this) {
                AUTOMATED -> 1
                EMPTY -> 0
            }
    }

    /** Maps [FilterMode] to stored integer value for Include/Exclude/None. */
    enum class FilterMode {
        INCLUDE, EXCLUDE, NONE;

        /**
         * These numbers are not the ordinals: INCLUDE has ordinal 0 but value 1, and NONE has
         * ordinal 2 but value 0. Always send intValue, never ordinal.
         */
        val intValue: Int
            get() = when (this) {
                INCLUDE -> 1
                EXCLUDE -> 2
                NONE -> 0
            }
    }

    /** Maps [TopicVisibility] to numeric value and analytics string. */
    enum class TopicVisibility {
        PRIVATE, SHARED;

        /**
         * Stored in the draft's topicVisibility field. updateTopicVisibility reads 2 back as
         * SHARED and any other number as PRIVATE.
         */
        val visibilityValue: Int
            get() = when (this) {
                PRIVATE -> 1
                SHARED -> 2
            }

        /**
         * These analytics names are separate from visibilityValue, so renaming one does not
         * change the other.
         */
        val analyticsName: String
            get() = when (this) {
                PRIVATE -> "Topic Private"
                SHARED -> "Topic Shared"
            }
    }

    // Whether a topic draws on all briefs or on a picked subset; briefType and
    // updateBriefSelection convert it to and from the draft's briefHeader number.
    enum class BriefScope {
        ALL_BRIEFS, INDIVIDUAL_BRIEFS;

        /**
         * 1 selects all briefs and 2 selects the briefs listed in selectedIndividualBriefs. Like
         * the other enums here, no value is 0.
         */
        val intValue: Int
            get() = when (this) {
                ALL_BRIEFS -> 1
                INDIVIDUAL_BRIEFS -> 2
            }
    }

    // Greeting texts that updateGreeting picks by hour of day; ELSE carries the neutral text.
    private enum class Greeting(private val greeting: String) {
        MORNING("Good morning"),
        AFTERNOON("Good afternoon"),
        EVENING("Good evening"),
        ELSE("Hello");

        fun getGreeting(): String {
            return greeting
        }
    }

    // Users the topic can be shared with. loadDeliveryUsers fills it from the session store and
    // then from the server; while it is null or empty, applyEmailRecipients leaves the recipients
    // alone.
    private var deliveryUsers: List<DeliveryUser>? = emptyList()
    // The group whose screen is open, set by selectGroup or setSelectedGroup. createTopic puts new
    // topics into it, removals and moves check it, and currentGroup exposes it.
    private var selectedGroup: TopicGroup? = null
    // The new group name typed in the rename field, captured by onKeywordChanged and sent by
    // saveTopicGroup; while null, saveTopicGroup sends nothing.
    private var groupName: String? = null
    // The editing methods read this to choose between changing topicDetail (true) and the
    // CreateTopic draft (false); setEditMode and prepareTopicEdit set it.
    private var editMode = false
    private var editable = false
    // Briefs from loadBriefs; selectedBriefs resolves the draft's brief ids against this list, and
    // stays empty while it is null.
    var briefs: List<Brief>? = null
        private set
    // Start of the Last active window in applyFilters; null until loadPreviousActivity succeeds.
    private var previousActivity: PreviousActivity? = null
    // Passed to every feed listing when it is built, so a new sort choice only affects listings
    // built after setSortSelection.
    private var sortOption: SortSelection? = null

    // Typed as a MutableList so details can be cached and replaced in place.
    private var topicDetails = mutableListOf<TopicDetail>()
    // The topic whose feed is shown; openTopic, selectTopic and loadTopicsFeed set it, and
    // itemTitle follows its name.
    val selectedTopic = MutableLiveData<Topic>()
    // The topic being edited, after loadTopicDetail has derived its commentator and source types.
    // Edit-mode methods change this object in place, mark it isEdited, and usually set or post it
    // again so observers redraw.
    val topicDetail = MutableLiveData<TopicDetail?>()
    // All loaded topics. Removals, new counts, group moves and created topics change this list and
    // its topics in place without setting a new value, so observers are not notified by those
    // changes.
    val topicsList = MutableLiveData<MutableList<Topic>>()

    // Groups from observeTopicGroups. createGroup adds to it, and removals, moves and group
    // deletes take groups out of it directly.
    var topicGroups: MutableList<TopicGroup> = mutableListOf()
        private set

    // The full stored order, its search-filtered copy, and the same pair for the open group.
    val topicOrderState = MutableLiveData<TopicOrderState>()
    val filteredAllTopics = MutableLiveData<TopicOrderState>()
    private val groupOrderState = MutableLiveData<TopicOrderState>()
    val topicOrderLive = MutableLiveData<TopicOrderState>()

    // The name the rename field started with: selectGroup sets it to the group name, and
    // onKeywordChanged compares the typed text with it.
    val keywordLive = MutableLiveData<String>()
    val keywordText: LiveData<String> = keywordLive
    // Echoes the keyword saved into the draft; createTopic clears it to an empty string after a
    // topic is created.
    val keywordUpdates = MutableLiveData<String>()

    // The topic feed filter and the all-topics feed filter.
    private var topicFilter = FilterItemSelected()
    private var allTopicsFilter = FilterItemSelected()

    // Starts as AUTOMATED, so trackCreateTypeTapped has a mode to report even before the user
    // picks one.
    val createTopicOption = MutableLiveData(CreateTopicMode.AUTOMATED)
    val createTopic = MutableLiveData<CreateTopic?>()
    // Null means no visibility has been chosen yet. Check for null before reading
    // visibilityValue or analyticsName.
    val topicVisibility = MutableLiveData<TopicVisibility?>(null)
    // Brief scope shown on the create screen; reading briefType refreshes it from the draft first.
    private val briefHeader = MutableLiveData<BriefScope?>(BriefScope.ALL_BRIEFS)
    // Holds the include or exclude mode last given to updateSourceOutlets; getFilterMode exposes
    // it, starting from NONE.
    val commentatorMode = MutableLiveData(FilterMode.NONE)
    // Cache for the create-mode contact mode that the contactType getter returns.
    private val filterModeState = MutableLiveData<FilterMode?>()
    // Cache for the create-mode outlet mode that getSelectedFilterMode returns; edit mode does not
    // write it.
    private var outletType = MutableLiveData<FilterMode>()

    // Contacts picked on the contact screen but not saved yet. saveTopicDetail and createTopic
    // clear it after success, and collectContacts and buildFilterItems count it alongside the
    // stored contacts.
    var selectedContacts: ArrayList<Contact> = arrayListOf()
    // Outlets passed to the outlet search together with the notification filter's outlets.
    var mediaOutlets: MutableList<MediaOutlet> = mutableListOf()
    // Locations grouped by region name, set by saveTopic once getLocations succeeds. While null,
    // the region lookups return nothing, edit-mode locations3 is empty and the region setters skip
    // their work.
    private var locationMap: Map<String, List<Location>>? = null

    // Push settings that are on, as loadPushNotifications found them minus
    // originalPushNotifications; deleteTopicNotifications removes each entry once its disable
    // request succeeds.
    private var pushNotifications: MutableList<TopicPushNotification> = ArrayList()
    private var originalPushNotifications: List<TopicPushNotification> = ArrayList()
    // The email alert settings of the topic in view. loadNotificationSettings replaces the whole
    // object, and submitTopicAlert reads its filters and recipients to build the request.
    var notificationSettings = TopicNotificationSettings(TopicNotificationSettings.Filters())

    private var keywordChanged = false
    private var mediaChanged = false
    private var filterChanged = false
    private var isBriefsLoaded: Boolean = false
    // Read by isContentEdited. Writes named isEdited inside a topicDetail scope, as in
    // setShareUsers, go to the TopicDetail and not to this flag.
    private var isEdited: Boolean = false
    private var isTopicIsEdited: Boolean = false

    // Evaluated on first read, not at construction; the value is cached after that.
    private val countdownTimer: Lazy<Boolean> = lazy { userSessionStore.isNotificationsEnabled() }

    private val isSubmitting = MutableStateFlow(false)

    // Each value set on selectedTopic builds a new listing, even for the same topic again. The
    // map only runs while something observes it, and it runs once per value however many
    // observers it has, so the switchMaps below all share one listing.
    private val newsFeedListing: LiveData<Listing<NewsFeed>> =
        Transformations.map(selectedTopic) { topic: Topic -> topicListingFor(topic) }

    // switchMap follows only the newest listing, so a new topic detaches observers from the old
    // paged list.
    val pagedFeeds: LiveData<PagedList<NewsFeed>> =
        Transformations.switchMap(newsFeedListing) { listing -> pagedListOf(listing) }

    // State of the first page load, as opposed to networkState, which follows later pages.
    val pagedListState: LiveData<ListState> =
        Transformations.switchMap(newsFeedListing) { listing -> initialLoadState(listing) }

    // Load state of the pages after the first one.
    val networkState: LiveData<ListState> =
        Transformations.switchMap(newsFeedListing) { listing -> loadMoreStateOf(listing) }

    // Item count as text; isEmptyResult compares it with "0".
    val totalCount: LiveData<String> =
        Transformations.switchMap(newsFeedListing) { listing -> totalCountOf(listing) }

    // Rebuilt whenever allTopics gets a new value.
    val allTopics = MutableLiveData<List<Topic>>()
    // Built by allTopicsListingFor, which reads allTopicsFilter when it runs, so a new filter
    // object needs a new allTopics value or a refresh to reach the feed.
    private val allTopicsListing: LiveData<Listing<NewsFeed>> =
        Transformations.map(allTopics) { list: List<Topic> -> allTopicsListingFor(list) }
    val allTopicsPagedList: LiveData<PagedList<NewsFeed>> =
        Transformations.switchMap(allTopicsListing) { listing -> pagedListOf(listing) }
    val allTopicsInitialLoadState: LiveData<ListState> =
        Transformations.switchMap(allTopicsListing) { listing -> initialLoadState(listing) }
    val allTopicsLoadMoreState: LiveData<ListState> =
        Transformations.switchMap(allTopicsListing) { listing -> loadMoreStateOf(listing) }
    val allTopicsTotalItemCount: LiveData<String> =
        Transformations.switchMap(allTopicsListing) { listing -> totalCountOf(listing) }

    // Each value set on headlineLabel, including an empty query, is passed as the outlet query and
    // produces a fresh listing and paged list.
    val headlineLabel = MutableLiveData<String>()
    private val mediaOutletListing: LiveData<MediaOutletsListing<MediaOutlet>> =
        Transformations.map(headlineLabel) { queryFilter: String -> mediaOutletsListingFor(queryFilter) }
    val mediaOutlets2: LiveData<PagedList<MediaOutlet>> =
        Transformations.switchMap(mediaOutletListing) { listing -> mediaOutletsPagedListOf(listing) }
    val sourceState: LiveData<LoadState> =
        Transformations.switchMap(mediaOutletListing) { listing -> mediaOutletsLoadMoreState(listing) }

    // Same pattern as the outlet search: each search string creates a new contacts listing.
    val topicSubtitle = MutableLiveData<String>()
    private val contactListing: LiveData<ContactsListing<Contact>> =
        Transformations.map(topicSubtitle) { queryFilter: String -> contactsListingFor(queryFilter) }
    val contactResults: LiveData<PagedList<Contact>> =
        Transformations.switchMap(contactListing) { listing -> contactsPagedList(listing) }
    val outletsState: LiveData<LoadState> =
        Transformations.switchMap(contactListing) { listing -> contactsLoadMoreState(listing) }

    // Screen flags, each observed by one of the create and edit screens.
    val dataLoading = MutableLiveData<Boolean>(false)
    // Flags the locations filter row after setRegionLocations or updateRegionLocations;
    // getSourceFilterEnabled exposes it.
    private val isTopicUpdating = MutableLiveData<Boolean>(false)
    val createSuccess = MutableLiveData(false)
    val contactsChanged = MutableLiveData(false)
    // The filter list rows: media types, outlets (createSuccess), locations (isTopicUpdating),
    // contacts (contactsChanged) and sentiments.
    val sourcesEnabled = MutableLiveData(false)
    val removeSuccess = MutableLiveData(false)
    val loadingState2 = MutableLiveData(false)
    val shareEnabled = MutableLiveData(false)
    private val isContactsLoaded = MutableLiveData<Boolean>(false)
    val loadingComplete = MutableLiveData<Boolean>(false)
    val saveEnabled2 = MutableLiveData<Boolean>(false)
    val saveSuccess2 = MutableLiveData<Boolean>(false)
    val shareListEmpty = MutableLiveData<Boolean>(false)
    private val saveState2 = MutableLiveData<Boolean?>()
    private val isLoadingMore = MutableLiveData<Boolean>(false)
    private val cancelEnabled = MutableLiveData<Boolean>()
    private val followEnabled = MutableLiveData<Boolean>()
    private val notifyEnabled = MutableLiveData<Boolean>()
    private val briefsLoaded = MutableLiveData<Boolean?>()

    // Result of createTopic: Success, Failed, FailedWithMessage or Error; resetSelection clears it
    // to null.
    val dismissEvent = MutableLiveData<Result<Boolean>>()
    // The SingleLiveEvent returned by getSaveResultEvent, carrying the outcome of saveTopicDetail.
    private val contactsEvent = SingleLiveEvent<Result<Boolean>>()
    // Progress of unfollowTopicGroup: Idle on subscribe, Done once the group is removed locally,
    // Error on failure.
    val groupState = MutableLiveData<TopicUpdateState?>()
    // Progress of createGroup: Empty while the request runs, then Success with the new group or
    // Failure.
    val mediaTypeData = MutableLiveData<TopicGroupState?>()
    // Outcome of moveTopicsToGroup: a Message2 with the success text, or a Failure that stops the
    // chain.
    val greetingData = MutableLiveData<UiState?>()
    val topicCountsLive = MutableLiveData<OperationResult>()
    // Visit times keyed by topic id as a string; updateTopicLastVisited writes only while this is
    // Loaded.
    val topicsLastVisited = MutableLiveData<VisitedTopicsState>()
    // Loading while updateTopicSubscriptions runs, then Loaded with the whole list once every
    // topic has a result.
    val feedUpdates = MutableLiveData<TopicListState>()
    val deleteTopicState = MutableLiveData<TopicState>()
    val subscriberState = MutableLiveData<Outcome>()
    val previewState = MutableLiveData<Event<OnBoardingEvent>>()
    // Progress of saveTopicGroup: loading, then success with the result or an error text.
    val messageEvent = MutableLiveData<Resource<String>>()
    // onKeywordChanged fires topicLeaveState for empty or unchanged text and topicDeleteState for
    // a new name.
    val topicLeaveState = MutableLiveData<Event<Boolean>>()
    val topicDeleteState = MutableLiveData<Event<Boolean>>()
    private val topicSettingsState = MutableLiveData<NotificationSettingsState?>()
    // The user's email settings for all topics, read by getEmailNotificationSummary and
    // hasEmailNotification.
    val emailNotifications = MutableLiveData<NotificationSettingsState>()
    // Progress of sendEmail: Loading, then Sent or Error with the message.
    val emailState = MutableLiveData<NotificationEvent>()
    // Progress of turning a topic's push notifications on or off; getTopicStatus exposes it.
    private val topicStatus = MutableLiveData<NotificationEvent>()
    // The last alert built by submitTopicAlert, set just before it is sent.
    private val notificationState = MutableLiveData<NotificationSettingsState>()
    val greetingTitle = MutableLiveData<String>()
    val greetingSubtitle = MutableLiveData<String>()
    // The coverage change of all topics and of the selected topic: a percentage text and an
    // arrow drawable, 0 for none.
    val notificationText = MutableLiveData<String>()
    val notificationIcon = MutableLiveData<Int>()
    // The selected topic's change from loadTopicSummary goes here and its arrow into
    // mediaOutletsState.
    val selectedFeedTitle = MutableLiveData<String>()
    val mediaOutletsState = MutableLiveData<Int>()
    // Progress of loadFilters: Idle, then Loading after the filters are applied, or LoadFailure.
    val loadResult = MutableLiveData<LoadResult>()
    // Written by loadFilteredTopics when overwriteFirst is false; filteredTopicCount takes the
    // other case.
    private val topicCount = MutableLiveData<Int>(0)
    private val filteredTopicCount = MutableLiveData<Int>()
    private var contactsData = MutableLiveData<List<Contact>>()
    private val newCountData = MutableLiveData<Int>()
    private val pendingEvent = MutableLiveData<TopicState>()
    // State of the add-to-topic sheet; resetTopicState sets it to Idle.
    private val topicState = MutableLiveData<TopicState>()
    // Shared users chosen on the share screen while a topic is edited.
    private val pendingShareUsers = ArrayList<TopicSharedUser>()

    // The feed screens' own state.
    val itemTitle: LiveData<String> = Transformations.map(selectedTopic) { topic: Topic -> topic.topicName }
    val actionModeEnabled = MutableLiveData<Boolean>()
    val messages = MutableLiveData<String>()
    val messageRes = MutableLiveData<Int>()
    val contentLoaded = MutableLiveData<Boolean>()
    val feedsReady = MutableLiveData<Boolean>()
    val feedActions = MutableLiveData<SwipeState>()
    val searchText = MutableLiveData<String>()
    // Remembers whether the last selectTopic asked for a feed load.
    private var topicFeedRequested = false
    private var allTopicsFeedRequested = false
    private var errorShown = false
    private var topicsChanged = false
    private var busy = false
    private var deleteMode = false
    private val allTopicsRequested = MutableLiveData<Boolean>()
    private val firstLoad = MutableLiveData<Boolean>(true)

    // The contact list screen's four visibility events: the empty state, the list, the hint and
    // the delete button.
    val emptyStateVisibleData = MutableLiveData<Event<Boolean>>()
    val contactsVisibleData = MutableLiveData<Event<Boolean>>()
    val deleteResult = MutableLiveData<Event<Boolean>>()
    val saveSuccess = MutableLiveData<Event<Boolean>>()

    // Counters filled by CountCallback and ErrorResetCounter.
    val selectedCount = MutableLiveData<String>()
    val totalCountText = MutableLiveData<String>()

    // State that no screen reads yet.
    val briefsState = MutableLiveData<OperationResult>()
    val contactsState2 = MutableLiveData<VisitedTopicsState>()
    val refreshSignal = MutableLiveData<Any>()
    var currentPosition: Int = -1
    val contactFilterText = MutableLiveData("")
    var isEmailNotificationsEnabled = MutableLiveData<Boolean>(false)
    var deleteSuccess = MutableLiveData<Boolean>()
    var isAutoSave = MutableLiveData(false)
    var isAutoSaveDialogVisible = MutableLiveData<Boolean>()
    var isSwipeToListingEnabled = MutableLiveData<Boolean>()
    var isAndroidCheckboxChecked = MutableLiveData<Boolean>()
    var isBriefCheckboxChecked = MutableLiveData<Boolean>()
    private val errorMessage = MutableLiveData<String>()
    private val sentimentChangeText = MutableLiveData<String?>()
    private val errorState = MutableLiveData<Int>()
    val dateLabel = MutableLiveData<String>()
    val headerLabel = MutableLiveData<String>()
    val copyLinkEvent = MutableLiveData<Event<String>>()
    val refreshEvent = MutableLiveData<Event<Void?>>()
    val topicNotificationOffEvent = MutableLiveData<Event<Boolean>>()
    val topicNotificationOnEvent = MutableLiveData<Event<Boolean>>()
    var originalContacts: ArrayList<Contact> = ArrayList()
    private val followRequested = MutableLiveData<Boolean>()
    private val followChange = MutableLiveData<Boolean>()
    private val firstSaved = MutableLiveData<Boolean>()
    private val topicNameUpdated = MutableLiveData<String>()
    // Starts holding Event(true), so an observer receives it at once on subscribing.
    private val shareEvent = MutableLiveData(Event(true))
    private val followEvent = MutableLiveData<Event<Boolean>>()
    private val groupNameEvent = MutableLiveData<Event<String>>()
    private val createTopicState = MutableLiveData<Resource<String>>()
    private var allTopicsMode = false
    private var topicName: String? = null
    private var navigationStack = ArrayList<TopicCreateViewModel.FilterListModel>()
    private var subscription: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    private val topicRefresh: MutableLiveData<Any?> = MutableLiveData<Any?>(null)

    /**
     * This exposes the topicSubtitle LiveData itself, so writes to title change it directly.
     */
    val title: MutableLiveData<String>
        get() = topicSubtitle

    fun getShareEvent(): LiveData<Event<Boolean>> = shareEvent

    fun getFollowRequested(): MutableLiveData<Boolean> = followRequested

    fun getFollowChange(): MutableLiveData<Boolean> = followChange

    fun getFirstSaved(): MutableLiveData<Boolean> = firstSaved

    fun getFollowEvent(): LiveData<Event<Boolean>> = followEvent

    fun getFilteredTopicOrders(): MutableLiveData<TopicOrderState> = filteredAllTopics

    fun getPercentChangeLabel(): MutableLiveData<String> = selectedFeedTitle

    // Delivery users not yet sharing the topic. The shared users from loadSharedUsers are removed
    // by equals, so a user drops out only when an equal DeliveryUser is in that list. A new list
    // is built on each call.
    fun getAvailableDeliveryUsers(): MutableList<DeliveryUser> {
        val users = mutableListOf<DeliveryUser>()
        users.addAll(deliveryUsers ?: emptyList())
        users.removeAll(loadSharedUsers())
        return users
    }

    // Saves a report row for each feed not yet in the local database, then marks those feeds
    // saved. isCopyRightRestricted true gives restrictedFlag; false and null both give
    // notRestrictedFlag. The topic name comes from selectedTopic, or is empty when no topic is
    // selected. When every feed is already saved, no insert is made and reportListState is not
    // posted.
    fun saveNewsFeeds(newsFeeds: List<NewsFeed>) {
        val reportsSave = mutableListOf<Report>()
        val feedSave = mutableListOf<NewsFeed>()

        newsFeeds.forEach {
            if (!it.isDatabaseSaved) {
                val save = it.isCopyRightRestricted.let { copyRight ->
                    if (copyRight != null) {
                        if (copyRight) {
                            ReportSharingViewModel.restrictedFlag
                        } else ReportSharingViewModel.notRestrictedFlag
                    } else ReportSharingViewModel.notRestrictedFlag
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

        // The feeds are marked saved only in the success callback, so isDatabaseSaved stays false
        // until the insert has gone through.
        if (reportsSave.isNotEmpty()) {
            disposables.add(
                reportLocalRepository.insertReports(reportsSave)
                    .applySingleSchedulers(schedulers)
                    .subscribeSingle({
                        reportListState.postValue(ReportSharingViewModel.ReportListState.LIS_SAVED)
                        feedSave.forEach { feed -> showNewsFeed(feed) }
                    })
            )
        }
    }

    // Posts the date text and a greeting chosen by the hour of day in the device time zone: hours
    // 0 to 11 give morning, 12 to 16 afternoon, and 17 onwards evening. For example, 16:59 reads
    // hour 16 and gives afternoon, and 17:00 gives evening. postValue lets this run from any
    // thread.
    fun updateGreeting() {
        greetingSubtitle.postValue(Date().formatDateUs("EEEE, d MMMM"))
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        greetingTitle.postValue(
            when {
                hour in 0 until 12 -> Greeting.MORNING
                hour in 12 until 17 -> Greeting.AFTERNOON
                hour in 17 until 25 -> Greeting.EVENING
                else -> Greeting.ELSE
            }.getGreeting()
        )
    }

    // Reads the stored order and reconciles it with topicGroups and topicsList, so the groups must
    // already be loaded; reloadGroups calls this after they arrive. The subscription has no
    // observeOn, so the callbacks may run off the main thread, which is why states are posted. An
    // empty stored order falls back to rebuildTopicOrder.
    private fun loadTopicOrder() {
        disposables.add(
            topicPreferencesRepository.getTopicsSortOrder()
                .subscribeOn(schedulers.io())
                .subscribe(
                    { topicOrder ->
                        if (topicOrder.isNotEmpty()) {
                            // Keep only entries whose group or topic is still known
                            val filteredTopicOrder = topicOrder.filter { order ->
                                if (order.isTopicGroup()) {
                                    // A group entry survives only while the group is still in
                                    // topicGroups.
                                    topicGroups.any { it.id == order.id }
                                } else {
                                    // Topic entries are all kept while topics are not loaded,
                                    // since there is nothing to check them against.
                                    val allTopics = topicsList.value
                                    allTopics == null || allTopics.any { it.topicId == order.id }
                                }
                            }.toMutableList()

                            // Groups without a header entry get one, moved to the top with their topics
                            topicGroups.forEach { group ->
                                if (!filteredTopicOrder.any { it.isTopicGroup() && it.id == group.id }) {
                                    // Example: the stored order is [T1 (group 5), T2] and group 5
                                    // is loaded but has no header. topicOrderList is [T1], which
                                    // is removed and re-inserted as [G5, T1] at the front, giving
                                    // [G5, T1, T2]. A group with no topics in the order gets no
                                    // header.
                                    val topicOrderList = filteredTopicOrder.filter { it.groupId == group.id }
                                    if (topicOrderList.isNotEmpty()) {
                                        val groupOrder = mutableListOf<TopicOrderData>()

                                        groupOrder.add(
                                            TopicOrderData(
                                                id = group.id,
                                                label = group.name,
                                                type = "TOPIC_GROUP"
                                            )
                                        )
                                        groupOrder.addAll(topicOrderList)

                                        filteredTopicOrder.removeAll(topicOrderList)
                                        filteredTopicOrder.addAll(0, groupOrder)
                                    }
                                }
                            }

                            // Labels are refreshed from the current names so that renames show; an
                            // entry with no loaded match keeps its stored label.
                            filteredTopicOrder.forEach { order ->
                                if (order.isTopicGroup()) {
                                    topicGroups.firstOrNull { it.id == order.id }?.let { order.label = it.name }
                                } else {
                                    topicsList.value?.firstOrNull { it.topicId == order.id }
                                        ?.let { order.label = it.topicName }
                                }
                            }

                            // The reconciled order is handed to updateTopicOrderUseCase before it
                            // is posted to either state.
                            updateTopicOrderUseCase.updateTopicOrder(filteredTopicOrder)
                            handleLoadingMore(false)
                            topicOrderState.postValue(TopicOrderState.Content2(filteredTopicOrder))
                            filteredAllTopics.postValue(TopicOrderState.Content2(filteredTopicOrder))
                        } else {
                            // An empty stored order posts no content here; the default order is
                            // built from the topics and groups instead, and handleLoadingMore gets
                            // true.
                            refreshSummary()
                            handleLoadingMore(true)
                        }
                    }, { e ->
                        val exception = e as Exception
                        // The full order and its search-filtered copy show the same error.
                        topicOrderState.postValue(TopicOrderState.Error(exception))
                        filteredAllTopics.postValue(TopicOrderState.Error(exception))
                    }
                )
        )
    }

    // Drops the topics from topicsList in place, then from the stored order. When the open group's
    // cached topics number the same as those removed, for example both of its 2 topics, the group
    // also leaves topicGroups. That count is taken before the removal, since afterwards the
    // group's topics would already be gone.
    private fun removeTopics(topics: List<Topic>) {
        val group = selectedGroup
        if (group != null) {
            val groupTopics = topicsList.value?.filter { it.topicGroupId == group.id }
            if (groupTopics != null && groupTopics.size == topics.size) {
                topicGroups.remove(group)
            }
        }
        topicsList.value?.removeAll(topics)
        applyTopicOrderChange(
            topics,
            currentGroup = selectedGroup,
            action = TopicOrderAction.SORT_ORDER_DELETE_TOPICS
        )
    }

    // Returns a copy of the stored order without the group's header and topics, or null while no
    // order is loaded; the stored state is not changed. Example: [G3, T1 (group 3), T2] for group
    // 3 becomes [T2].
    private fun getOrderWithoutGroup(topicGroup: TopicGroup): MutableList<TopicOrderData>? {
        val state = topicOrderState.value
        if (state is TopicOrderState.Content2) {
            val topicOrder = state.topicOrder.toMutableList()
            topicOrder.removeAll { it.groupId == topicGroup.id }
            val groupOrderData =
                topicOrder.firstOrNull { it.isTopicGroup() && it.id == topicGroup.id }
            if (groupOrderData != null) {
                topicOrder.remove(groupOrderData)
            }
            return topicOrder
        } else {
            return null
        }
    }

    // Returns a copy of the stored order minus the given topics, matched by id, or null while no
    // order is loaded. If the open group has as many entries as there are topics to remove, its
    // header goes too and the group leaves topicGroups.
    private fun getOrderWithoutTopics(
        selectedTopics: List<Topic>,
        currentGroup: TopicGroup?
    ): MutableList<TopicOrderData>? {
        val state = topicOrderState.value
        if (state !is TopicOrderState.Content2) {
            return null
        }
        val topicOrder = state.topicOrder.toMutableList()
        if (currentGroup != null) {
            val groupTopics = topicOrder.filter { it.groupId == currentGroup.id }
            // All topics of the group are removed, so the group goes too
            if (groupTopics.size == selectedTopics.size) {
                val groupOrderData =
                    topicOrder.firstOrNull { it.isTopicGroup() && it.id == currentGroup.id }
                if (groupOrderData != null) {
                    topicOrder.remove(groupOrderData)
                }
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
        // Works on a copy of the stored order; the caller publishes the result only after the
        // server accepts it.
        val state = topicOrderState.value
        if (state !is TopicOrderState.Content2) {
            return null
        }
        val topicOrder = state.topicOrder.toMutableList()
        // Moving every entry out of the current group removes its header here; moveTopicsToGroup
        // takes the group out of topicGroups.
        if (currentGroup != null) {
            val groupTopics = topicOrder.filter { it.groupId == currentGroup.id }
            if (groupTopics.size == selectedTopics.size) {
                val groupOrderData =
                    topicOrder.firstOrNull { it.isTopicGroup() && it.id == currentGroup.id }
                if (groupOrderData != null) {
                    topicOrder.remove(groupOrderData)
                }
            }
        }
        topicOrder.removeAll { order -> selectedTopics.any { it.topicId == order.id } }
        if (destinationGroup != null) {
            // The first entry with the group's id is taken as the header; when none exists, a
            // header is created at the top.
            var groupIndex = topicOrder.firstOrNull { it.id == destinationGroup.id }
                ?.let { topicOrder.indexOf(it) }
            if (groupIndex == null) {
                topicOrder.add(0, TopicOrderData(destinationGroup.id, destinationGroup.name, "TOPIC_GROUP"))
                groupIndex = 0
            }
            // Each topic goes right under the header, so later topics push earlier ones down and
            // the moved topics end up reversed: moving [A, B] into group 4 gives [G4, B, A, ...].
            for (topic in selectedTopics) {
                topicOrder.add(
                    groupIndex + 1,
                    TopicOrderData(topic.topicId, topic.topicName, "TOPIC", destinationGroup.id)
                )
            }
            return topicOrder
        }
        // Without a destination the topics go to the top in their given order, with group id -1
        // marking them ungrouped: [A, B] gives [A, B, ...].
        selectedTopics.forEachIndexed { index, topic ->
            topicOrder.add(index, TopicOrderData(topic.topicId, topic.topicName, "TOPIC", -1))
        }
        return topicOrder
    }

    // Swaps the cached detail for the saved one, which moves to the end of topicDetails, and
    // publishes it. It also copies the name onto the selected topic in place. A detail that was
    // never cached is ignored, so nothing is published.
    private fun replaceTopicDetail(detail: TopicDetail) {
        val index = topicDetails.indexOfFirst { it.topicId == detail.topicId }
        if (index >= 0) {
            selectedTopic.value?.topicName = detail.topicName
            topicDetails.removeAt(index)
            topicDetails.add(detail)
            topicDetail.value = detail
        }
    }

    fun trackDeleteOrLeave(isOwner: Boolean) {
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

    fun isLoadingMore(): MutableLiveData<Boolean> {
        return isLoadingMore
    }

    private fun logGroupTap() {
        analyticsTracker.trackAction("Tap - Group", EventParams().withScreenName("Topics"))
    }

    // The media type's name comes from its string resource; a null feed or media type tracks an
    // empty type and an empty summary id.
    private fun trackReportAdded(feed: NewsFeed?) {
        val type = feed?.mediaType?.takeIf { feed != null }?.let { context.getString(it.type) }
            ?: ""
        analyticsTracker.trackAction(
            "Add - report item",
            EventParams().trackTopicItem(type, feed?.summaryId ?: "")
        )
    }

    // Same as trackReportAdded, under the removal action name.
    private fun trackReportRemoved(feed: NewsFeed?) {
        val type = feed?.mediaType?.takeIf { feed != null }?.let { context.getString(it.type) }
            ?: ""
        analyticsTracker.trackAction(
            "Remove - report item",
            EventParams().trackTopicItem(type, feed?.summaryId ?: "")
        )
    }

    private fun findTopicDetail(topicId: Int): TopicDetail? =
        topicDetails.firstOrNull { it.topicId == topicId }

    // 1 gives ALL_BRIEFS; every other number, 0 included, gives INDIVIDUAL_BRIEFS, the reverse of
    // BriefScope.intValue for 1 and 2.
    private fun briefScopeFrom(header: Int): BriefScope =
        if (header == 1) BriefScope.ALL_BRIEFS else BriefScope.INDIVIDUAL_BRIEFS

    /**
     * The search text s3 and the combined list of chosen and notification contacts go to the use
     * case with "authorName" as the sort key.
     */
    private fun contactsListingFor(s3: String): ContactsListing<Contact> {
        val list: MutableList<Contact> = ArrayList()
        list.addAll(selectedContacts)
        list.addAll(notificationSettings.filters.contacts)
        // The result is not used, so the list keeps any repeated entries.
        list.distinct()
        return userContactsUseCase.getContacts(
            "authorName",
            s3,
            true,
            list
        )
    }

    // Each accessor returns one field of a listing, so the switchMaps above follow that field of
    // the newest listing.
    private fun contactsPagedList(listing: ContactsListing<Contact>) = listing.pagedList

    private fun contactsLoadMoreState(listing: ContactsListing<Contact>) = listing.loadMoreState

    private fun pagedListOf(listing: Listing<NewsFeed>) = listing.pagedList

    private fun initialLoadState(listing: Listing<NewsFeed>) = listing.initialLoadState

    private fun loadMoreStateOf(listing: Listing<NewsFeed>) = listing.loadMoreState

    private fun totalCountOf(listing: Listing<NewsFeed>) = listing.totalItemCount

    /**
     * Same rule as contactsListingFor: the working outlet selection and the notification outlets
     * are passed through with "outletName" as the sort key.
     */
    private fun mediaOutletsListingFor(s3: String): MediaOutletsListing<MediaOutlet> {
        val list: MutableList<MediaOutlet> = ArrayList()
        list.addAll(mediaOutlets)
        list.addAll(notificationSettings.filters.mediaOutlets)
        // The result is not used, so the list keeps any repeated entries.
        list.distinct()
        return mediaOutletListingProvider.listMediaOutlets(
            "outletName",
            s3,
            true,
            list
        )
    }

    private fun mediaOutletsPagedListOf(listing: MediaOutletsListing<MediaOutlet>) = listing.pagedList

    private fun mediaOutletsLoadMoreState(listing: MediaOutletsListing<MediaOutlet>) = listing.loadMoreState

    // Sends the subscription change and stores the choice, then reports onboarding Completed. The
    // request is started with subscribe and is not kept in disposables, and Completed is posted
    // right away, before any response.
    private fun saveNotificationSetting(enabled: Boolean) {
        // updateSubscription sends nothing while the stored setting is off: the request is made
        // with it on, so that turning it off reaches the server too, and the choice stored after.
        userSessionStore.setNotificationsEnabled(true)
        Completable.merge(listOf(updateSubscriptionUseCase.updateSubscription(enabled))).subscribe()
        userSessionStore.setNotificationsEnabled(enabled)
        previewState.value = Event(OnBoardingEvent.Completed)
    }

    // Runs after the server deleted the group: it marks groupState Done, drops the group's topics
    // from topicsList and the group from topicGroups, then saves the order without the group.
    private fun removeTopicGroupLocally(topicGroup: TopicGroup) {
        groupState.value = TopicUpdateState.Done
        topicsList.value?.let { currentTopics ->
            currentTopics.removeAll { it.topicGroupId == topicGroup.id }
        }
        topicGroups.find { it.id == topicGroup.id }?.let { topicGroups.remove(it) }
        applyTopicOrderChange(
            action = TopicOrderAction.SORT_ORDER_DELETE_TOPIC_GROUP,
            currentGroup = topicGroup,
        )
    }

    // Keeps only the entries of the given group from the search-filtered order and shows them as
    // the open group's order. After a group delete the saved order no longer has such entries, so
    // this yields an empty list.
    private fun removeGroupFromOrder(group: TopicGroup) {
        val current = filteredAllTopics.value

        if (current is TopicOrderState.Content2) {
            val filtered = current.topicOrder.filter {
                it.groupId == group.id
            }
            val updated = filtered.toMutableList()
            topicOrderLive.value = TopicOrderState.Content2(updated)
            groupOrderState.value = TopicOrderState.Content2(updated)
        }
    }

    // Builds a default order when none is stored: groups sorted by name ignoring case, each
    // followed by its own topics sorted the same way, then the ungrouped topics. Example: groups
    // Beta and alpha with topics z (in alpha) and a (ungrouped) give [alpha, z, Beta, a]. A topic
    // whose group id is zero or more but matches no loaded group gets no entry.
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
        // states receive the same list instance. Posted, as this may run off the main thread.
        updateTopicOrderUseCase.updateTopicOrder(orderData)
        filteredAllTopics.postValue(TopicOrderState.Content2(orderData))
        topicOrderState.postValue(TopicOrderState.Content2(orderData))
    }

    /**
     * Needs the topic feed filter; the topic id as a string serves as the listing key.
     */
    private fun topicListingFor(topic: Topic): Listing<NewsFeed> = newsFeedListingProvider.buildListing(
        listOf(topic), true, topicFilter, topic.topicId.toString(), FilterScreen.TOPIC_FEEDS_SCREEN, null, sortOption
    )

    /**
     * Needs allTopicsFilter, and uses the fixed key "ALL_TOPICS". The topics picked in the topic
     * filter (a picked group stands for its topics) narrow the list; none picked means all.
     */
    private fun allTopicsListingFor(topicList: List<Topic>): Listing<NewsFeed> = newsFeedListingProvider.buildListing(
        allTopicsFilter.feedScreenTopicsFilter.selectedTopics.let { picked ->
            if (picked.isEmpty()) topicList
            else topicList.filter { t -> picked.any { if (it.isTopicGroup()) it.id == t.topicGroupId else it.id == t.topicId } }
        }, true, allTopicsFilter, "ALL_TOPICS", FilterScreen.FEEDS_SCREEN, null, sortOption
    )

    // True while any topic has neither been deleted nor failed; updateTopics uses it to wait until
    // every request of updateTopicSubscriptions has a result.
    private fun hasActiveTopics(topicList: List<Topic>): Boolean = topicList.any {
        !it.isDeleted && !it.isDeletionFailed
    }

    // Computes the new order for a move, a topic removal or a group delete from the stored order,
    // saves it on the server and, on success, publishes it and rebuilds the open group's view.
    // Both order states go to Fetching first; a false response or an error sets Error instead. The
    // parameter selectedGroup is the move destination and differs from the property of that name,
    // hence the this. prefix where the property is meant.
    private fun applyTopicOrderChange(
        allTopics: List<Topic>? = null,
        selectedGroup: TopicGroup? = null,
        currentGroup: TopicGroup?,
        action: TopicOrderAction,
    ) {
        filteredAllTopics.value = TopicOrderState.Fetching

        // The group view only shows progress while a group screen is open.
        if (this.selectedGroup != null) {
            groupOrderState.value = TopicOrderState.Fetching
        }

        // A null result (no topics for a move or removal, or no group for a group delete) sends no
        // request and leaves filteredAllTopics at Fetching.
        val result: List<TopicOrderData>? = when (action) {
            TopicOrderAction.SORT_ORDER_MOVE_TOPICS -> allTopics?.let {
                getOrderWithMovedTopics(it, selectedGroup, currentGroup)
            }

            TopicOrderAction.SORT_ORDER_DELETE_TOPICS -> allTopics?.let {
                getOrderWithoutTopics(it, currentGroup)
            }

            TopicOrderAction.SORT_ORDER_DELETE_TOPIC_GROUP -> currentGroup?.let {
                getOrderWithoutGroup(it)
            }
        }

        result?.let { order ->
            disposables.add(
                topicPreferencesRepository.updateTopicsSortOrder(UpdateTopicOrderRequest(order))
                    .subscribeOn(schedulers.io())
                    .observeOn(schedulers.mainThread()).subscribe(
                    { success ->
                        if (success) {
                            // Both states receive the same list, so the full order and its
                            // filtered copy agree until the next search.
                            filteredAllTopics.value = TopicOrderState.Content2(order)
                            topicOrderState.value = TopicOrderState.Content2(order)
                            // Selecting the current group again rebuilds its view from the order
                            // that was just saved; a deleted group's view is left with no topics.
                            this.currentGroup?.let { selectGroup(it.id) }
                            if (action == TopicOrderAction.SORT_ORDER_DELETE_TOPIC_GROUP) currentGroup?.let { removeGroupFromOrder(it) }
                        } else {
                            filteredAllTopics.value =
                                TopicOrderState.Error(Exception("Updating Topic Order Failed"))
                            topicOrderState.value =
                                TopicOrderState.Error(Exception("Updating Topic Order Failed"))

                            // The group states only change while a group is open.
                            if (this.currentGroup != null) {
                                groupOrderState.value =
                                    TopicOrderState.Error(Exception("Updating Topic Order Failed"))
                                topicOrderLive.value =
                                    TopicOrderState.Error(Exception("Updating Topic Order Failed"))
                            }
                        }
                    },
                    { throwable ->
                        val error = throwable as Exception
                        filteredAllTopics.value = TopicOrderState.Error(error)
                        topicOrderState.value = TopicOrderState.Error(error)

                        if (this.currentGroup != null) {
                            groupOrderState.value = TopicOrderState.Error(error)
                            topicOrderLive.value = TopicOrderState.Error(error)
                        }
                    },
                )
            )
        }
    }

    // Each emission replaces topicGroups and then reloads the stored order, so the order is always
    // merged against the newest groups. An error is only printed, and the order is then not
    // loaded.
    private fun observeTopicGroups() {
        disposables.add(topicGroupsUseCase.getTopicGroups().observeOn(schedulers.mainThread()).subscribe(
            { groups ->
                topicGroups = groups.toMutableList()
                reloadGroups()
            },
            { throwable -> throwable.printStackTrace() })
        )
    }

    // Sends a disable request for each push setting of the topic, matched on the id as a string,
    // and removes each from pushNotifications as it succeeds. With three settings the counter goes
    // 0 to 1, then 1 to 2, and the third success sees 2 + 1 = 3 and posts Sent. A failure posts
    // Error without advancing the counter, so Sent then does not follow. A topic without settings
    // sends nothing and leaves topicStatus unchanged.
    private fun deleteTopicNotifications(topic: Topic) {
        val removeNotifications =
            pushNotifications.filter { it.topicId == topic.topicId.toString() }
                .toList()

        // Counts finished requests; success is posted once the last one has completed
        var counter = 0
        removeNotifications.forEach { notification ->
            disposables.add(
                disableTopicNotificationUseCase.disableNotification(
                    notification.savedSearchId,
                    userSessionStore.getProspectId()
                ).observeOn(schedulers.mainThread())
                    .subscribe({
                        pushNotifications.remove(notification)
                        if (counter + 1 == removeNotifications.size) topicStatus.value =
                            NotificationEvent.Sent
                        else counter++
                    }, {
                        topicStatus.value =
                            NotificationEvent.Error(it.message)
                    })
            )
        }
    }

    // Marks the topic visited now and sets its unread count to zero. The save works on a copy of
    // the visit map, so the Loaded state receives the new map only after the save succeeds;
    // nothing happens before loadTopicsLastVisited has loaded. topics is the same LiveData as
    // topicsList.
    private fun updateTopicLastVisited(topic: Topic) {
        val visitedTime = nowMillis()
        val state = topicsLastVisited.value
        if (state is VisitedTopicsState.Loaded) {
            val visitedDates = state.visitedDates.toMutableMap()
            visitedDates[topic.topicId.toString()] = visitedTime
            disposables.add(
                topicLastVisitedUseCase.markTopicsVisited(visitedDates)
                    .observeOn(schedulers.mainThread())
                    .doOnError { it.printStackTrace() }
                    .subscribe({
                        (topicsLastVisited.value as VisitedTopicsState.Loaded).visitedDates =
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

    // Turns on push notifications for one topic for the current prospect; progress goes to
    // topicStatus as Loading, then Sent or Error.
    private fun sendTopicNotification(topic: Topic) {
        topicStatus.value = NotificationEvent.Loading
        val config = TopicNotificationRequest.NotificationConfig(
            userSessionStore.getProspectId(),
            true
        )
        val request = TopicNotificationRequest(
            topicId = topic.topicId.toString(),
            isNotification = true,
            title = topic.topicName,
            notificationConfig = config
        )

        disposables.add(
            topicRepository.updateTopicNotification(request)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe({
                    topicStatus.value = NotificationEvent.Sent
                }, {
                    topicStatus.value =
                        NotificationEvent.Error(it.message)
                })
        )
    }

    // loadNotificationSettings calls this after notificationSettings has been replaced, so the
    // recipients land in the new settings; followEnabled is only set true on this rebuild path.
    private fun applyEmailRecipients(emailNotification: EmailNotificationGetDetailResponse.EmailNotification) {
        // Recipients are only rebuilt once delivery users are known. Otherwise both the recipients
        // and the recipients flag stay as they were.
        if (!deliveryUsers.isNullOrEmpty()) {
            notificationSettings.alertDetails.recipients =
                notificationSettingsMapper.buildRecipients(
                    emailNotification.alertDetails.internalRecipientsList ?: ArrayList(),
                    emailNotification.alertDetails.externalRecipientsList ?: ArrayList(),
                    deliveryUsers ?: ArrayList()
                )
            followEnabled.value = true
        }
    }

    // Names in the given order; moveTopicsToGroup uses the count for the plural message and the
    // joined names for a single topic.
    private fun topicNames(topics: List<Topic>): List<String> {
        val list = ArrayList<String>()
        for (topic in topics) {
            list.add(topic.topicName)
        }
        return list
    }

    // The only caller is setRegionLocations, which passes the encoded location ids, so the
    // locations row follows whether that text is empty. The rows are read, changed and saved as a
    // whole list.
    private fun updateSearchHint(text: String) {
        val filtersList = filtersUseCase.getFilters()
        // The fourth filter entry is flagged while a search text is set
        val searchFilter = filtersList[3]
        searchFilter.isSet = text.isNotEmpty()
        topicRepository.saveFilters(filtersList)
    }

    // Counts the topics matching a filter for the current provider. overwriteFirst is passed to
    // the use case and also routes the result to filteredTopicCount instead of topicCount.
    private fun loadFilteredTopics(
        topics: List<Topic>,
        filter: FilterItemSelected,
        overwriteFirst: Boolean = false
    ) {
        disposables.add(
            topicsByFilterUseCase.getTopicsCountByFilter(
                topics, false, filter, userSessionStore.getProvider(), overwriteFirst
            )
                .observeOn(schedulers.mainThread())
                .subscribe({ count ->
                    if (overwriteFirst) filteredTopicCount.value = count
                    else topicCount.value = count
                }, {
                    it.printStackTrace()
                })
        )
    }

    override fun onCleared() {
        super.onCleared()

        // A listing may never have been emitted, so both are null-checked before invoking.
        newsFeedListing.value?.let {
            it.clear.invoke()
        }

        allTopicsListing.value?.let {
            it.clear.invoke()
        }
    }

    // Creates a topic from the draft held in the session store, not from the createTopic LiveData,
    // and places it in the open group when there is one. On success the topic joins topicsList,
    // the draft and picked contacts are cleared, and the topic is placed in the order: at the top
    // when no group is open, otherwise through moveTopicsToGroup, which also sends the group move.
    // Nothing happens without a stored draft.
    fun createTopic() {

        val topic = newTopic
        selectedGroup?.let { group -> topic?.topicGroupId = group.id }
        topic?.let {

            this@TopicViewModel.disposables.add(
                createTopicUseCase.createTopic(topic)
                    .observeOn(schedulers.mainThread())
                    .doOnError { Timber.e(it) }
                    .subscribe({ response: TopicCreateResponse ->
                        if (response.success) {
                            // The response detail is mapped to a Topic; this local topic shadows
                            // the draft of the same name.
                            val topic = topicDetailMapper.map(response.data.topicDetails)
                            topicsList.value?.add(topic)
                            dismissEvent.value = Result.Success(response.success)
                            createTopic.value = null
                            selectedContacts.clear()

                            keywordUpdates.value = ""
                            userSessionStore.resetCreateTopic()
                            if (currentGroup == null) {
                                applyTopicOrderChange(
                                    listOf(topic),
                                    currentGroup = null,
                                    action = TopicOrderAction.SORT_ORDER_MOVE_TOPICS
                                )

                            } else {
                                moveTopicsToGroup(listOf(topic), currentGroup, null, 0)
                            }
                        } else {
                            dismissEvent.value =
                                Result.Failed(
                                    getContext().getString(
                                        R.string.oops_something_went_wrong
                                    )
                                )
                        }
                    }, { error: Throwable ->
                        val message = error.message.orEmpty()
                        val errorText =
                            if (message.contains("Unable to resolve host")) getContext().getString(
                                R.string.intercom_no_network_connection
                            ) else getContext().getString(
                                R.string.oops_something_went_wrong
                            )
                        // An ApplicationException's own message wins; otherwise a host resolution
                        // failure shows the no-network text and anything else the generic error
                        // text.
                        if (error is ApplicationException) {
                            val errorString = error.errorMessage.toString()
                            dismissEvent.value = Result.FailedWithMessage(errorString)
                        } else {
                            dismissEvent.value = Result.Error(errorText)
                        }
                    })
            )
        }
    }

    // Unread count of the topic. If ids repeat, the last match wins, and an unknown id or an
    // unloaded list gives 0.
    fun getNewCount(topicId: Int): Int {
        topicsList.value?.run {
            var count = 0
            forEach { if (it.topicId == topicId) count = it.topicNewCount }
            return count
        }
        return 0
    }

    fun getNotifyEnabled(): MutableLiveData<Boolean> {
        return notifyEnabled
    }

    // Builds an email alert for the selected topic from notificationSettings and sends it through
    // sendEmail. Filter values are joined with commas: media types with values 1 and 3 give "1,3",
    // and a single location gives its state with no comma. Contacts and outlets go to the include
    // or the exclude list by their mode; NONE or an empty list sends neither. Internal recipients
    // go by user id, external ones by address, and an empty recipient list is left unset. Does
    // nothing without a selected topic.
    fun submitTopicAlert() {
        selectedTopic.value?.let { topic ->
            val filters = this.notificationSettings.filters
            // The selected filter values are sent as comma-separated lists
            var mediaTypeStr = ""
            for (index in filters.mediaTypes.indices) {
                mediaTypeStr = mediaTypeStr + filters.mediaTypes[index].value
                if (index != filters.mediaTypes.size - 1) {
                    mediaTypeStr = mediaTypeStr + ","
                }
            }

            var locationStr = ""
            for (index in filters.locations.indices) {
                locationStr = locationStr + filters.locations[index].state
                if (index != filters.locations.size - 1) {
                    locationStr = locationStr + ","
                }
            }

            var sentimentStr = ""
            for (index in filters.sentiments.indices) {
                sentimentStr = sentimentStr + filters.sentiments[index].apiValue
                if (index != filters.sentiments.size - 1) {
                    sentimentStr = sentimentStr + ","
                }
            }

            var detailFilters: EmailNotificationGetDetailResponse.Filters? =
                EmailNotificationGetDetailResponse.Filters(
                    null,
                    null,
                    null,
                    newsFeedIds = topic.topicId.toString(),
                    mediaTypeIdList = mediaTypeStr,
                    sentimentTypes = sentimentStr,
                    stateTextList = locationStr
                )

            if (filters.contacts.size > 0) {
                if (filters.contactsType == FilterMode.INCLUDE) {
                    detailFilters?.authorIdList = filters.contacts
                } else if (filters.contactsType == FilterMode.EXCLUDE) {
                    detailFilters?.excludedAuthorIdList = filters.contacts
                }
            }

            if (filters.mediaOutlets.size > 0) {
                if (filters.mediaOutletsType == FilterMode.INCLUDE) {
                    detailFilters?.sourceIdList = filters.mediaOutlets
                } else if (filters.mediaOutletsType == FilterMode.EXCLUDE) {
                    detailFilters?.excludedSourceIdList = filters.mediaOutlets
                }
            }

            val recipients = this.notificationSettings.alertDetails.recipients
            val externalRecipients = ArrayList<String>()
            val internalRecipients = ArrayList<Long>()

            for (recipient in recipients) {
                if (recipient.isExternal) {
                    externalRecipients.add(recipient.email)
                } else {
                    recipient.deliveryUser?.let { user ->
                        internalRecipients.add(user.userId)
                    }
                }
            }

            val alertDetail = EmailNotificationGetDetailResponse.AlertDetail(
                topic.topicName,
                userSessionStore.getUserProfile()?.userID,
                topicId = topic.topicId,
                alertType = 1,
                activeFlag = 1,
                topicName = topic.topicName
            )
            if (externalRecipients.size > 0) {
                alertDetail.externalRecipientsList = externalRecipients
            }
            if (internalRecipients.size > 0) {
                alertDetail.internalRecipientsList = internalRecipients
            }
            val emailNotification = detailFilters?.let {
                EmailNotificationGetDetailResponse.EmailNotification(
                    it,
                    alertDetail
                )
            }
            emailNotification?.run {
                notificationState.value = NotificationSettingsState.Success(emailNotification)
                sendEmail(emailNotification)
            }
        }
    }

    fun trackTopicItemsTap() {
        analyticsTracker.trackAction(
            "Tap - Notifications",
            EventParams().withScreenName("Topic Items")
        )
    }

    // Shows the cached users at once, then replaces them with the server list and caches that
    // list. result becomes dataLoading's value on success, so the caller decides what success
    // shows; applyFlagDefault passes false. An error sets dataLoading false.
    fun loadDeliveryUsers(result: Boolean?) {
        deliveryUsers = userSessionStore.getDeliveryUsers()
        this@TopicViewModel.disposables.add(
            deliveryUsersUseCase.getDeliveryUsers()
                .observeOn(schedulers.mainThread())
                .subscribe({ users: List<DeliveryUser> ->
                    setDeliveryUsers(users)
                    userSessionStore.setDeliveryUsers(users)
                    dataLoading.value = result
                }, { error: Throwable ->
                    Timber.e(error)
                    dataLoading.value = false
                })
        )
    }

    fun getSecondaryFeed(): LiveData<PagedList<NewsFeed>> {
        return pagedFeeds
    }

    // Replaces the topic's locations in one region: the region's known locations are removed from
    // the current selection and list is added. Without locationMap the selection stays as it was
    // and list is ignored. Edit mode writes every id followed by a comma, so 4 and 7 give "4,7,",
    // and locations3 skips the empty last part when reading it back.
    fun setRegionLocations(region: String, list: List<Location>?) {
        val tempList = this.locations3.toMutableList()
        locationMap?.let { map ->
            map[region]?.let {
                for (location in it) {
                    tempList.remove(location)
                }
            }
            list?.let { tempList.addAll(it) }
        }

        // Edit mode keeps the state ids as a comma-separated list, create mode stores them as JSON
        val states =
            if (editMode) {
                var stateIds = ""
                tempList.forEach { location ->
                    stateIds = stateIds + location.stateId + ","
                }
                topicDetail.value?.let {
                    it.stateIdList = stateIds
                    it.isEdited = true
                }
                stateIds
            } else {
                val stateIds = GsonBuilder().create().toJson(tempList)
                createTopic.value?.let {
                    it.stateIdList = stateIds
                    userSessionStore.setCreateTopic(it)
                }
                stateIds
            }
        updateSearchHint(states)
        isTopicUpdating.value = true
    }

    fun getHeadlineFeed(): LiveData<PagedList<NewsFeed>> {
        return allTopicsPagedList
    }

    // Does the same region swap as setRegionLocations, but on the notification filter's own
    // location list, changed in place. Without locationMap nothing changes and isTopicUpdating is
    // not set.
    fun updateRegionLocations(region: String, list: List<Location>?) {
        val tempList = this.notificationSettings.filters.locations
        locationMap?.let { map ->
            map[region]?.let {
                for (location in it) {
                    tempList.remove(location)
                }
            }
            list?.let { tempList.addAll(it) }
            isTopicUpdating.value = true
        }
    }

    fun trackCreateTopicTap() {
        analyticsTracker.trackAction("Tap - Create Topic", EventParams().withScreenName("Topics"))
    }

    // Counts from the stored order, so it is 0 while the order is loading, has failed or is empty.
    fun getGroupTopicCount(topicGroupId: Int): Int {
        val state = topicOrderState.value
        return if (state is TopicOrderState.Content2) {
            state.countInGroup(topicGroupId)
        } else 0
    }

    // Saves the five filter rows for the create screen, set from the draft's current selections.
    // Row 0 is media type, 1 outlet, 2 contact, 3 location and 4 sentiment, matching the indexes
    // used by setMediaTypes, updateSourceOutlets, updateContacts, updateSearchHint and
    // updateSentiments.
    fun buildFilterSections() {
        val creator = TopicCreateViewModel.FilterListModel(context.getString(R.string.media_type))
        val outlet = TopicCreateViewModel.FilterListModel(context.getString(R.string.outlet))
        val contact = TopicCreateViewModel.FilterListModel(context.getString(R.string.contact))
        val location = TopicCreateViewModel.FilterListModel(context.getString(R.string.location))
        val sentiment = TopicCreateViewModel.FilterListModel(context.getString(R.string.sentiment))

        // Without a topic being created every section stays unset. The list order below is the
        // order passed to the filter store.
        if (createTopic.value != null) {
            // These getters branch on editMode, so with edit mode on they read topicDetail rather
            // than the draft.
            creator.isSet = !selectedMediaTypes.isEmpty()
            outlet.isSet = !selectedOutlets.isEmpty()
            contact.isSet = !(collectContacts().isEmpty())
            location.isSet = !locations3.isEmpty()
            sentiment.isSet = !getSelectedSentiments().isEmpty()
        }

        val list = listOf(
            creator,
            outlet,
            contact,
            location,
            sentiment
        )
        topicRepository.saveFilters(list)
    }

    // Edit mode turns each user into a TopicSharedUser, with the ADMIN title giving the admin
    // value and anything else viewer, and stores the list on the detail and in pendingShareUsers;
    // isEdited inside that scope is the detail's flag, not the view model's. Create mode stores
    // the users in the draft as JSON, or an empty string for none. dataLoading becomes true in
    // both modes, even without a detail or draft.
    fun setShareUsers(userList: List<DeliveryUser>) {
        if (editMode) {
            topicDetail.value?.run {
                val users = ArrayList<TopicSharedUser>()

                for (user in userList) {
                    val permission =
                        if (user.permission == DeliveryUserPermission.ADMIN.title) DeliveryUserPermission.ADMIN.inValue
                        else DeliveryUserPermission.VIEWER.inValue
                    users.add(
                        TopicSharedUser(
                            userId = user.userId.toInt(),
                            isAdministrator = permission,
                            displayName = user.displayName,
                            isNew = user.isNew
                        )
                    )
                }

                topicShareDetails = users
                pendingShareUsers.clear()
                pendingShareUsers.addAll(users)
                isEdited = true
            }
        } else {
            val userListStr = if (!userList.isEmpty()) GsonBuilder().create().toJson(userList) else ""
            this.createTopic.value?.let {
                it.selectedSharedUsers = userListStr
                userSessionStore.setCreateTopic(it)
            }
        }
        dataLoading.value = true
    }

    fun trackFiltersAdded() {
        analyticsTracker.trackAction(
            "Topic Filters Added",
            EventParams().withScreenName("Topic Create")
        )
    }

    // Adds the new group to topicGroups but not to the stored order; the first topic moved into it
    // creates its header through getOrderWithMovedTopics.
    fun createGroup(groupName: String) {
        mediaTypeData.value = TopicGroupState.Empty
        this@TopicViewModel.disposables.add(
            topicGroupCreator.createTopicGroup(groupName)
                .observeOn(schedulers.mainThread())
                .subscribe({ group: TopicGroup ->
                    topicGroups.add(group)
                    mediaTypeData.value = TopicGroupState.Success(group)
                }, { error: Throwable ->
                    mediaTypeData.value = TopicGroupState.Failure(error as Exception)
                })
        )
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    /** Filters the group orders by label, ignoring case; a blank keyword restores the full list. */
    fun filterSubscribedTopics(keyword: String) {
        val state = groupOrderState.value
        if (state is TopicOrderState.Content2) {
            if (!keyword.isBlank()) {
                topicOrderLive.value =
                    TopicOrderState.Content2(
                        state.topicOrder.filter { it.label.contains(keyword, true) }.toMutableList()
                    )
            } else {
                topicOrderLive.value = TopicOrderState.Content2(state.topicOrder)
            }
        }
    }

    fun trackEnterTopicName() {
        analyticsTracker.trackAction("Enter Topic Name", EventParams().withScreenName("Topic Create"))
    }

    fun isContentEdited(): Boolean = isEdited

    /** Filters the topic orders by label, ignoring case; a blank keyword restores the full list. */
    fun filterAllTopics(keyword: String) {
        val state = topicOrderState.value
        if (state is TopicOrderState.Content2) {
            if (!keyword.isBlank()) {
                filteredAllTopics.value =
                    TopicOrderState.Content2(
                        state.topicOrder.filter { it.label.contains(keyword, true) }.toMutableList()
                    )
            } else {
                filteredAllTopics.value = TopicOrderState.Content2(state.topicOrder)
            }
        }
    }

    fun trackTopicCreateScreen() {
        val simpleName = TopicCreateFragment::class.java.simpleName
        analyticsTracker.logScreenView("Topic Create", simpleName)
    }

    fun getPushSettingsState(): MutableLiveData<Outcome> = subscriberState

    fun getPushNotifications(): List<TopicPushNotification> = pushNotifications

    fun isTopicNameEdited(): Boolean = isTopicIsEdited

    fun setAutomatedTopicType() {
        createTopicOption.value = CreateTopicMode.AUTOMATED
        // Does nothing when there is no draft. The type is read back from createTopicOption, and
        // if that reads null the draft keeps its old type but is still saved.
        createTopic.value?.let { topic ->
            createTopicOption.value?.let { topic.topicType = it.automatedFlag }
            userSessionStore.setCreateTopic(topic)
        }
    }

    fun trackCreateTypeTapped() {
        createTopicOption.value?.let { mode ->
            analyticsTracker.trackAction(mode.analyticsName, EventParams().withScreenName("Topic Create"))
        }
    }

    /** Administrators delete the topic; other members leave it. */
    fun deleteTopic(topic: Topic) {
        deleteTopicState.value = TopicState.Loading
        // Administrators delete the whole topic, while anyone else is only removed as a member.
        // trackRemoveTopic gets true for a delete and false for a leave.
        if (topic.isAdministrator) {
            disposables.add(
                deleteTopicUseCase.deleteTopic(topic.topicId.toString()).observeOn(schedulers.mainThread())
                    .subscribe({ deleted ->
                        if (deleted) {
                            val state = deleteTopicState
                            val success = TopicState.Success(topic)
                            // The topic leaves the lists before Success is set, so observers of
                            // deleteTopicState see the updated lists.
                            removeTopics(listOf(topic))
                            state.value = success
                            trackRemoveTopic(true)
                        }
                    }, { error ->
                        deleteTopicState.value = TopicState.Error(error as Exception)
                    })
            )
        } else {
            val userID = userSessionStore.getUserProfile()?.userID
            if (userID != null) {
                disposables.add(
                    topicRepository.removeUserFromTopic(topic.topicId.toString(), userID)
                        .subscribeOn(schedulers.io()).observeOn(schedulers.mainThread())
                        .subscribe({ deleted ->
                            if (deleted) {
                                val state = deleteTopicState
                                val success = TopicState.Success(topic)
                                removeTopics(listOf(topic))
                                state.value = success
                                trackRemoveTopic(false)
                            }
                        }, { error ->
                            deleteTopicState.value = TopicState.Error(error as Exception)
                        })
                )
            }
        }
    }

    /** Describes the email notification recipients and filters of a topic, or "" when there are none. */
    fun getEmailNotificationSummary(topicId: Int, context: Context): String {
        val state = emailNotifications.value
        // Stays "" when settings are not loaded, the topic has no entry, notifications are off,
        // or both counts are zero.
        var label = ""
        if (state is NotificationSettingsState.Content) {
            val settings = state.settings.firstOrNull { it.topicId == topicId }
            if (settings != null && settings.emailNotification) {
                val filterCount = settings.emailNotificationParams.filterCount
                val recipientCount = settings.emailNotificationParams.recipientCount
                // With both counts, the two plural texts are joined by " and "; with only one
                // count above zero, only that text is used.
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

    /** Builds the filter summary rows of a topic and stores a copy of them. */
    fun buildFilterItems(topicDetail: TopicDetail): List<TopicCreateViewModel.FilterListModel> {
        val mediaTypeRow = TopicCreateViewModel.FilterListModel(context.getString(R.string.media_type))
        val outletRow = TopicCreateViewModel.FilterListModel(context.getString(R.string.outlet))
        val contactRow = TopicCreateViewModel.FilterListModel(context.getString(R.string.contact))
        val locationRow = TopicCreateViewModel.FilterListModel(context.getString(R.string.location))
        val sentimentRow = TopicCreateViewModel.FilterListModel(context.getString(R.string.sentiment))
        // Media types and sentiments are comma lists; outlets and contacts take the include list
        // when it has entries, otherwise the exclude list.
        val mediaTypes = if (topicDetail.mediaTypeIdList.isNotEmpty()) {
            topicDetail.mediaTypeIdList.split(",")
        } else {
            emptyList()
        }
        val outlets = if (topicDetail.sourceIdList.isNotEmpty()) {
            topicDetail.sourceIdList
        } else {
            topicDetail.excludedSourceIdList
        }
        val commentators = if (topicDetail.commentatorList.isNotEmpty()) {
            topicDetail.commentatorList
        } else {
            topicDetail.excludedCommentatorIdList
        }
        // Empty parts are dropped because edit-mode stateIdList ends with a comma.
        val states = if (topicDetail.stateIdList.isNotEmpty()) {
            topicDetail.stateIdList.split(",").filter { it.isNotEmpty() }
        } else {
            emptyList()
        }
        val sentiments = if (topicDetail.sentimentTypes.isNotEmpty()) {
            topicDetail.sentimentTypes.split(",")
        } else {
            emptyList()
        }
        // Contacts picked into selectedContacts count even if the topic detail lists none yet.
        val contactCount = if (commentators.isNotEmpty()) commentators.size else selectedContacts.size
        mediaTypeRow.isSet = mediaTypes.isNotEmpty()
        outletRow.isSet = outlets.isNotEmpty()
        contactRow.isSet = commentators.isNotEmpty() || selectedContacts.isNotEmpty()
        locationRow.isSet = states.isNotEmpty()
        sentimentRow.isSet = sentiments.isNotEmpty()
        // Each subtitle is either a count plural or the none text; for example three media type
        // ids give the selected_filters plural for 3.
        mediaTypeRow.subTitle = if (mediaTypes.isNotEmpty()) {
            context.resources.getQuantityString(R.plurals.selected_filters, mediaTypes.size, mediaTypes.size)
        } else {
            context.getString(R.string.none)
        }
        outletRow.subTitle = if (outlets.isNotEmpty()) {
            context.resources.getQuantityString(R.plurals.selected_outlets, outlets.size, outlets.size)
        } else {
            context.getString(R.string.none)
        }
        contactRow.subTitle = if (commentators.isEmpty() && selectedContacts.isEmpty()) {
            context.getString(R.string.none)
        } else {
            context.resources.getQuantityString(R.plurals.selected_contact, contactCount, contactCount)
        }
        locationRow.subTitle = if (states.isNotEmpty()) {
            context.resources.getQuantityString(R.plurals.selected_location, states.size, states.size)
        } else {
            context.getString(R.string.none)
        }
        sentimentRow.subTitle = if (sentiments.isNotEmpty()) {
            context.resources.getQuantityString(R.plurals.selected_sentiment, sentiments.size, sentiments.size)
        } else {
            context.getString(R.string.none)
        }
        val rows = listOf(mediaTypeRow, outletRow, contactRow, locationRow, sentimentRow)
        // Saves a new ArrayList holding the same row objects. Later changes to a row's fields show
        // through both the saved list and the returned one.
        topicRepository.saveFilters(rows.toCollection(ArrayList()))
        return rows
    }

    // False when no subscription is stored.
    val isMasterSubscription: Boolean
        get() {
            return userSessionStore.getSubscription()?.masterSubscription ?: false
        }

    /** For creating a topic from scratch. */
    fun setEmptyTopicType() {
        createTopicOption.value = CreateTopicMode.EMPTY
        createTopic.value?.let { topic ->
            createTopicOption.value?.let { topic.topicType = it.automatedFlag }
            userSessionStore.setCreateTopic(topic)
        }
    }

    fun trackVisibilityTapped() {
        topicVisibility.value?.let { visibility ->
            analyticsTracker.trackAction(visibility.analyticsName, EventParams().withScreenName("Topic Create"))
        }
    }

    fun getAllTopicsRequested(): MutableLiveData<Boolean> = allTopicsRequested

    /** Making a topic private clears its share details when editing. */
    fun setPrivateVisibility() {
        topicVisibility.value = TopicVisibility.PRIVATE
        if (editMode) {
            topicDetail.value?.let { detail ->
                detail.topicShareDetails = emptyList()
                detail.isEdited = true
            }
        } else {
            // The !! below holds because topicVisibility was set just above.
            createTopic.value?.let { topic ->
                topic.topicVisibility = topicVisibility.value!!.visibilityValue
                userSessionStore.setCreateTopic(topic)
            }
        }
    }

    fun trackRemoveTopic(isDelete: Boolean) {
        analyticsTracker.trackAction(
            if (isDelete) "Delete Topic" else "Leave Topic",
            EventParams().withScreenName(if (isDelete) "Topic Delete" else "Topic Leave")
        )
    }

    fun getTopicSettingsState(): MutableLiveData<NotificationSettingsState?> = topicSettingsState

    // Keeps the last activity time for the Last active date window in applyFilters; errors are
    // only logged.
    fun loadPreviousActivity() {
        disposables.add(
            previousActivityLoader.loadPreviousActivity().observeOn(schedulers.mainThread())
                .subscribe({ activity ->
                    previousActivity = PreviousActivity(activity.previousActivity)
                }, { error ->
                    Timber.e(error)
                })
        )
    }

    /** Shows the coverage percentage change of a topic with an up or down arrow. */
    fun loadTopicSummary(topicId: Int) {
        disposables.add(
            percentChangeUseCase.getPercentChange(topicId.toString()).observeOn(schedulers.mainThread())
                .subscribe({ difference ->
                    selectedFeedTitle.value = "$difference%"
                    mediaOutletsState.value =
                        if (difference.toInt() > 0) {
                            R.drawable.ic_arrow_upward
                        } else if (difference.toInt() < 0) {
                            R.drawable.ic_arrow_downward
                        } else {
                            0
                        }
                }, { error ->
                    Timber.e(error)
                    // On error the label is "0" with no percent sign, and no arrow shows.
                    selectedFeedTitle.value = "0"
                    mediaOutletsState.value = 0
                })
        )
    }

    fun getEditable(): Boolean = editable

    /**
     * viewOnly shows the shared choice without touching the detail or the draft, as the edit
     * screen does when it opens.
     */
    fun setSharedVisibility(viewOnly: Boolean = false) {
        topicVisibility.value = TopicVisibility.SHARED
        if (viewOnly) return
        // Edit mode only marks the detail edited; the existing share list is kept, unlike
        // setPrivateVisibility, which clears it.
        if (editMode) {
            topicDetail.value?.let { detail ->
                detail.isEdited = true
            }
        } else {
            createTopic.value?.let { topic ->
                topic.topicVisibility = topicVisibility.value!!.visibilityValue
                userSessionStore.setCreateTopic(topic)
            }
        }
    }

    fun trackDeviceSettingsTapped() {
        analyticsTracker.trackAction(
            "Tap - Device settings from prompt",
            EventParams().withScreenName("Topic Push Notifications Settings")
        )
    }

    fun getFirstLoad(): MutableLiveData<Boolean> = firstLoad

    fun setBriefsState(isEnabled: Boolean) { isBriefsLoaded = isEnabled }

    fun trackTopicsSearch() {
        analyticsTracker.trackAction("Search - Topics", EventParams().withScreenName("Topics"))
    }

    fun getAllTopicsFilter(): FilterItemSelected = allTopicsFilter

    fun getSaveEnabled() = isContactsLoaded

    /**
     * Edit mode stores the choice in commentatorType (1 include, 0 exclude), while create mode
     * stores FilterMode.intValue (1 include, 2 exclude, 0 none), so the two codes differ for
     * EXCLUDE.
     */
    fun applyContactType(contactType: FilterMode) {
        if (editMode) {
            topicDetail.getValue()?.let { topic ->
                topic.run {
                    when (contactType) {
                        // Switching to include moves an existing exclude list across, so the
                        // picked contacts carry over; an empty exclude list leaves commentatorList
                        // as it was.
                        FilterMode.INCLUDE -> {
                            commentatorType = 1
                            if (excludedCommentatorIdList.isNotEmpty()) {
                                commentatorList = excludedCommentatorIdList
                            }
                            excludedCommentatorIdList = emptyList()

                        }
                        // Switching to exclude moves the include list across in the same way.
                        FilterMode.EXCLUDE -> {
                            commentatorType = 0
                            if (commentatorList.isNotEmpty()) {
                                excludedCommentatorIdList = commentatorList
                            }
                            commentatorList = emptyList()

                        }
                        // NONE changes no list but still marks the detail edited and posts it.
                        FilterMode.NONE -> {

                        }
                    }

                    isEdited = true
                    topicDetail.postValue(topic)
                }
            }

        } else {
            // Create mode changes only the draft in memory; it is not written to userSessionStore
            // here.
            createTopic.getValue()?.let {
                it.contactFilterType = contactType.intValue
            }
        }
    }

    fun trackTopicsScreen() {
        analyticsTracker.logScreenView("Topics", TopicsFragment::class.java.simpleName)
    }

    // Deletes the group on the server and, on completion, removes it locally and from the order.
    // An error goes to groupState and is then swallowed by onErrorComplete, so the subscriber
    // itself sees none.
    fun unfollowTopicGroup(topicGroup: TopicGroup) {
        disposables.add(
            topicGroupDeleter.deleteTopicGroup(topicGroup.id)
                .observeOn(schedulers.mainThread()).doOnSubscribe {
                    groupState.value = TopicUpdateState.Idle
                }.doOnComplete {
                    removeTopicGroupLocally(topicGroup)
                }.doOnError(
                    { groupState.value = TopicUpdateState.Error(it as Exception) }
                ).onErrorComplete().subscribe())
    }

    fun getContactsState() = loadResult

    fun getTopicCount(): MutableLiveData<Int> = topicCount

    // Restores the saved draft into createTopic; without one, the LiveData keeps its current
    // value.
    fun loadNewTopic() {
        userSessionStore.getCreateTopic()?.let {
            createTopic.value = it
        }
    }

    val preferences get() = filtersUseCase

    // Read from the session store on each access, so it reflects the last setCreateTopic call.
    val newTopic get() = userSessionStore.getCreateTopic()

    /**
     * Only 0 maps to EMPTY; any other value is treated as AUTOMATED, matching automatedFlag.
     */
    fun toCreateMode(intValue: Int): CreateTopicMode {
        return when (intValue) {
            0 -> CreateTopicMode.EMPTY
            else -> CreateTopicMode.AUTOMATED
        }
    }

    // True when any setting for the topic has email on; false while the settings are not loaded as
    // Content.
    fun hasEmailNotification(topicId: Int): Boolean {
        var isEmailEnabled = false
        if (emailNotifications.getValue() is NotificationSettingsState.Content) {
            (emailNotifications.getValue() as NotificationSettingsState.Content).settings.forEach {
                if (it.topicId == topicId) {
                    if (it.emailNotification) {
                        isEmailEnabled = true
                    }
                }
            }
        }
        return isEmailEnabled
    }

    // Sets the draft and stores that same draft in the session store.
    fun saveNewTopic(newTopic: CreateTopic) {
        this.createTopic.value = newTopic
        this.createTopic.getValue()?.let {
            userSessionStore.setCreateTopic(it)
        }
    }

    // Sends the edited detail to the server. Picked contacts first replace the include or the
    // exclude list, but only when some were picked, so an empty selection keeps the stored
    // contacts. Reading contactType may also write the detail's commentatorType. On success the
    // cached copy is replaced and the selection cleared, and every outcome goes to
    // getSaveResultEvent.
    fun saveTopicDetail() {
        this.topicDetail.getValue()?.let { topicDetail ->
            val contactType = contactType
            if (contactType == FilterMode.INCLUDE) {
                if (selectedContacts.isNotEmpty()) {
                    topicDetail.commentatorList = selectedContacts
                }
            } else if (contactType == FilterMode.EXCLUDE) {
                if (selectedContacts.isNotEmpty()) {
                    topicDetail.excludedCommentatorIdList = selectedContacts
                }
            }

            disposables.add(
                updateUseCase.updateTopic(
                    topicDetail
                )
                    .observeOn(schedulers.mainThread()).doOnError { it.printStackTrace() }
                    .subscribe({
                        if (it) {
                            replaceTopicDetail(topicDetail)
                            getSaveResultEvent().value = Result.Success(it)
                            selectedContacts.clear()
                        } else {
                            getSaveResultEvent().value =
                                Result.Failed(
                                    context.getString(
                                        R.string.oops_something_went_wrong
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
                        // An ApplicationException's own message replaces the text chosen above.
                        if (it is ApplicationException) {
                            message = it.errorMessage.toString()
                            getSaveResultEvent().value = Result.FailedWithMessage(message)
                        } else {
                            getSaveResultEvent().value = Result.Error(message)
                        }
                    })
            )
        }

    }

    // Reading this refreshes briefHeader from the draft, with 1 meaning ALL_BRIEFS and anything
    // else INDIVIDUAL_BRIEFS. Without a draft it returns the last value, which starts as
    // ALL_BRIEFS.
    val briefType: BriefScope?
        get() {
            this.createTopic.getValue()?.let {
                this.briefHeader.value = briefScopeFrom(it.briefHeader)
            }
            return this.briefHeader.getValue()
        }

    fun getSaveResultEvent(): SingleLiveEvent<Result<Boolean>> = contactsEvent

    /**
     * A name is taken when another loaded topic has exactly the same name. In edit mode the topic
     * being edited does not count against its own name.
     */
    fun isTopicNameTaken(topicName: String): Boolean {
        return topicsList.getValue()?.let { topics ->
            if (!editMode) {
                // The match is exact and case-sensitive, so "News" and "news" count as different
                // names.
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

    // Deletes the topics the user administers and leaves the others, one request per topic. Each
    // callback marks its topic isDeleted or isDeletionFailed on the shared list and calls
    // updateTopics, which acts only once no topic is still pending. With three topics, after two
    // results updateTopics finds one still active and returns; the third result lets it remove the
    // deleted topics and post Loaded. mapKey is passed on as the group name.
    fun updateTopicSubscriptions(list: List<Topic>, mapKey: String = "") {
        feedUpdates.value = TopicListState.Loading
        val nonAdminTopics = list.filter { !it.isAdministrator }
        val adminTopics = list.filter { it.isAdministrator }

        val userId = userSessionStore.getUserProfile()?.userID

        userId?.let { id ->
            trackDeleteOrLeave(false)
            nonAdminTopics.forEach {
                disposables.add(
                    topicRepository.removeUserFromTopic(
                        it.topicId.toString(),
                        id
                    ).subscribeOn(schedulers.io()).observeOn(schedulers.mainThread())
                        .subscribe(DeleteTopicCallback(list, this, mapKey, it),
                            DeleteTopicFailure(list, this, mapKey, it))
                )

            }
        }
        adminTopics.forEach {
            disposables.add(
                deleteTopicUseCase.deleteTopic(
                    it.topicId.toString()
                )
                    .observeOn(schedulers.mainThread()).subscribe(DeleteTopicCallbackX(list, this, mapKey, it),
                        DeleteFailureHandler(list, this, mapKey, it))
            )
        }
        trackDeleteOrLeave(true)
    }

    // The draft's picked briefs in the order of their ids: "3,8" gives the brief with id 3 and
    // then the one with id 8. single needs exactly one loaded brief per id; while briefs is null,
    // nothing is added.
    val selectedBriefs: List<Brief>
        get() {
            val selectedBriefs = mutableListOf<Brief>()
            val topic = createTopic.getValue()
            topic?.let {
                if (it.selectedIndividualBriefs.isNotEmpty()) {
                    val tmpList =
                        it.selectedIndividualBriefs.split(",").map { it.toInt() }
                    tmpList.forEach { selectedId ->
                        val item = briefs?.single { selectedId == it.briefId }
                        item?.let { selectedBriefs.add(it) }

                    }
                }
            }
            return selectedBriefs
        }

    // Edit mode reads commentatorType, where 0 is exclude and 1 is include. Any other number is
    // worked out from the lists and written back: the include list first, then the exclude list,
    // otherwise -1 and NONE. With edit mode on but no detail, the last create-mode value in
    // filterModeState is returned.
    var contactType: FilterMode?
        get() {
            if (editMode) {
                topicDetail.getValue()?.let { topic ->
                    topic.run {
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
                // contactFilterType uses the same 1/2/0 codes as FilterMode.intValue.
                createTopic.getValue()?.let {
                    when (it.contactFilterType) {
                        1 -> filterModeState.value = FilterMode.INCLUDE

                        2 -> filterModeState.value = FilterMode.EXCLUDE

                        else -> filterModeState.value = FilterMode.NONE

                    }
                }
            }
            return filterModeState.getValue()
        }
        set(value) {
            // A null value is ignored.
            value?.let { applyContactType(it) }
        }

    // Contacts of the topic or draft plus those picked but not saved. Edit mode takes the include
    // list, or the exclude list when that is empty, and in place sets each contact's contactId
    // from its id and contactName from its commentator name. Create mode decodes the draft's JSON.
    // Duplicates by id keep the first, so a stored contact wins over a picked copy; the result is
    // sorted by contactName, with null as empty.
    fun collectContacts(): List<Contact> {
        val commentatorList = mutableListOf<Contact>()
        var creatTopicContacts = mutableListOf<Contact>()
        if (editMode) {
            topicDetail.getValue()?.also {
                if (it.commentatorList.isNotEmpty()) {

                    it.commentatorList.forEach {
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
                    val type: Type = ContactListType().type
                    val contacts: MutableList<Contact> =
                        GsonBuilder().create().fromJson(it.selectedContacts, type)

                    creatTopicContacts = contacts.toMutableList()
                }
            }

        }

        creatTopicContacts.let { commentatorList.addAll(it) }

        commentatorList.addAll(selectedContacts)
        // one entry per contact id, ordered by name ignoring case
        return commentatorList.distinctBy { it.id }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.contactName ?: "" })
    }

    /**
     * The result follows the order of the loaded topics, not of topicIds, and is empty before
     * topics are loaded.
     */
    fun getTopicsByIds(
        topicIds: List<Int>,
    ): List<Topic> {
        return topicsList.getValue()?.let { topicList ->
            val filteredTopics = mutableListOf<Topic>()
            topicList.forEach {
                if (topicIds.contains(it.topicId)) {
                    filteredTopics.add(it)
                }
            }
            filteredTopics
        } ?: emptyList()
    }

    // Push settings keep topic ids as strings, so the id is compared as text. A topic with several
    // entries counts as on if any entry is on.
    fun isPushNotificationEnabled(topicId: Int): Boolean {
        if (pushNotifications.isEmpty()) {
            return false
        }
        pushNotifications.forEach {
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

    fun getKeywordInputLive(): LiveData<String> = keywordText

    fun getTopicDetails2(): List<TopicDetail> = topicDetails

    fun getMediaOutlets4(): List<MediaOutlet> = mediaOutlets

    // Resolves comma-separated ids against briefList in the order of the ids; ids with no brief
    // are skipped and an empty string gives an empty list. Example: "8,3" gives brief 8, then
    // brief 3.
    fun getSelectedBriefs(briefList: List<Brief>, selectedBriefString: String): List<Brief> {
        val selectedBriefIds = ArrayList<Int>()
        val selectedBriefs = ArrayList<Brief>()
        if (selectedBriefString.isNotEmpty()) {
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

    // The topic's selected locations. Edit mode looks each state id up across all regions of
    // locationMap, so it is empty until locations are loaded, and ids with no match or empty parts
    // are skipped. Create mode decodes the draft's JSON. Duplicates by state id keep the first,
    // and the result is sorted by description ignoring case.
    val locations3: List<Location>
        get() {
            val locations = mutableListOf<Location>()
            if (editMode) {
                val topicDetail = topicDetail.value
                if (topicDetail != null && topicDetail.stateIdList.isNotEmpty()) {
                    val locationsById = mutableListOf<Location>()
                    locationMap?.forEach { (_, location) -> locationsById.addAll(location) }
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
                    val type = LocationListType().type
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
            return locationsCleared.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.stateDescription })
        }

    // Nothing happens until keywordLive has a value, which selectGroup sets to the group's name.
    fun onKeywordChanged(editable: Editable?) {
        keywordLive.value?.let {
            // Empty or unchanged text disables saving; any other text is kept as groupName and
            // enables it.
            if (editable.toString().isEmpty() || it == editable?.toString()) {
                topicLeaveState.value = Event(true)
            } else {
                groupName = editable?.toString()
                topicDeleteState.value = Event(true)
            }
        }
    }

    fun setMediaChanged(changed: Boolean) {
        mediaChanged = changed
    }

    fun setFilterApplied(changed: Boolean) {
        filterChanged = changed
    }

    fun getInitialLoadState(): LiveData<ListState> {
        return allTopicsInitialLoadState
    }

    // Stores a date, media type or coverage option in the matching slot of the topic feed filter;
    // any other option is ignored.
    fun setSelectedTopics(filterOption: FilterOption) {
        when (filterOption) {
            FilterOption.FEED_FILTER_TIME_DATE -> topicFilter.feedsDateFilter = filterOption
            FilterOption.FEED_FILTER_MEDIA_TYPE -> topicFilter.feedsMediaTypeFilter = filterOption
            FilterOption.FILTER_COVERAGE -> topicFilter.coverageFilter = filterOption
            else -> {}
        }
    }

    // Stores a screen-level option in allTopicsFilter and refreshes the all-topics listing; an
    // option that matches no slot still triggers the refresh.
    fun applyScreenFilter(filterOption: FilterOption) {
        when (filterOption) {
            FilterOption.FEED_SCREEN_FILTER_TIME_DATE -> allTopicsFilter.feedScreenDateFilter = filterOption
            FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE -> allTopicsFilter.feedScreenMediaTypeFilter = filterOption
            else -> {}
        }
        refreshTopics()
    }

    // An empty list is posted as Error, not as empty Content; a failed request is only printed.
    fun loadEmailNotifications() {
        // load the user's email notification settings
        emailNotifications.value = NotificationSettingsState.Loading
        disposables.add(
            topicEmailSettingsUseCase.getEmailSettings().observeOn(schedulers.mainThread())
                .doOnError { it.printStackTrace() }
                .subscribe({ topicEmailNotificationSettingsList ->
                    if (topicEmailNotificationSettingsList.isEmpty()) {
                        emailNotifications.value = NotificationSettingsState.Error()
                    } else {
                        emailNotifications.value =
                            NotificationSettingsState.Content(topicEmailNotificationSettingsList)
                    }
                }, { it.printStackTrace() })
        )
    }

    // A null name leaves keywordLive unchanged.
    fun setKeyword(keywordName: String?) {
        if (keywordName != null) {
            keywordLive.value = keywordName
        }
    }

    fun getFeedTime(): LiveData<ListState> {
        return pagedListState
    }

    fun getFeedByCoverage(): LiveData<ListState> {
        return networkState
    }

    fun getTopicState(): MutableLiveData<TopicState> {
        return topicState
    }

    // Returns the first row whose isSet is true, or null when there is none or the list is null.
    fun findActiveFilter(filterList: List<TopicCreateViewModel.FilterListModel>?): TopicCreateViewModel.FilterListModel? {
        filterList?.listIterator()?.let { iterator ->
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.isSet) {
                    return entry
                }
            }
        }
        return null
    }

    // Edit mode takes the include list, else the exclude list, copying sourceName into name in
    // place; create mode decodes the draft's JSON. Duplicates by id keep the first, and the result
    // is sorted by name ignoring case.
    val selectedOutlets: List<MediaOutlet>
        get() {
            val outlets = mutableListOf<MediaOutlet>()
            if (editMode) {
                val topicDetail = topicDetail.value
                if (topicDetail != null) {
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
                    val type = MediaOutletListType().type
                    outlets.addAll(
                        GsonBuilder().create().fromJson<List<MediaOutlet>>(topicDetail.selectedMediaOutlet, type)
                    )
                }
            }
            // Remove duplicates
            val outletIds = HashSet<String>()
            val outletsCleared = mutableListOf<MediaOutlet>()
            outlets.forEach {
                if (outletIds.add(it.id)) {
                    outletsCleared.add(it)
                }
            }
            return outletsCleared.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        }

    /**
     * Edit mode reads sourceIdType, where 1 is include and 0 is exclude; create mode reads
     * mediaOutletType, where 2 is exclude, as in FilterMode.intValue. Edit mode returns without
     * storing into outletType, and a missing topic falls back to the last stored value.
     */
    fun getSelectedFilterMode(): FilterMode? {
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

    // Edit mode changes and posts the detail. Create mode saves the keyword in the draft and
    // echoes it to keywordUpdates; without a draft the keyword is still echoed, though nothing is
    // stored.
    fun updateKeyword(keyword: String) {
        if (editMode)
            topicDetail.value?.let {
                it.searchText = keyword
                it.isEdited = true
                topicDetail.postValue(it)
            }
        else {
            val topicDetail = createTopic.value
            if (topicDetail != null) {
                topicDetail.keyword = keyword
                userSessionStore.setCreateTopic(topicDetail)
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
    val selectedMediaTypes: MutableList<MediaType>
        get() {
            // Unlike the other selection getters, this keeps duplicates and the order of the ids,
            // and does not sort.
            val mediaTypes = mutableListOf<MediaType>()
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

    // Loads the locations by region into locationMap, then posts save to saveState2 as given, null
    // when called from setBooleanFlagDefault. A failure posts false.
    fun saveTopic(save: Boolean?) {
        disposables.add(
            topicLocationsRepository.getLocations().observeOn(schedulers.mainThread()).subscribe({ result ->
                setLocationsByRegion(result)
                saveState2.value = save
            }, { e ->
                Timber.e(e)
                saveState2.value = false
            })
        )
    }

    // The selected sentiments. Edit mode parses the detail's api values after dropping one
    // trailing comma, so "x,y," reads as "x,y"; create mode decodes the draft's JSON. Duplicates
    // by value keep the first, and the result is sorted by value ignoring case.
    fun getSelectedSentiments(): List<Sentiment> {
        val sentiments = mutableListOf<Sentiment>()

        if (editMode) {
            val topicDetail = topicDetail.value
            if (topicDetail != null) {
                val sentiment = topicDetail.sentimentTypes
                if (sentiment.isNotEmpty()) {
                    val formatted = if (sentiment.last() == ',') {
                        sentiment.dropLast(1)
                    } else sentiment
                    val ids = formatted.split(",")
                    ids.forEach {
                        sentiments.add(Sentiment.ofApiValue(it))
                    }
                }
                topicDetail.isEdited = true
                this.topicDetail.postValue(topicDetail) // TODO this shouldn't go here!
            }
        } else {
            val topicDetail = createTopic.value
            if (topicDetail != null && topicDetail.selectedSentiments.isNotEmpty()) {
                val type = SentimentListType().type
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

    // Renames matching entries of the open group's order in place and sets the same state object
    // again so observers redraw; an unchanged name sets nothing. Only the group view changes, not
    // topicOrderState.
    fun renameTopicOrder(id: Int, newLabel: String) {
        val state = groupOrderState.value
        if (state is TopicOrderState.Content2) {
            var changed = false
            for (data in state.topicOrder) {
                if (data.id == id && data.label != newLabel) {
                    data.label = newLabel
                    changed = true
                }
            }
            if (changed) {
                groupOrderState.value = state
                topicOrderLive.value = state
            }
        }
    }

    // Fetches unread counts, keyed by the topic id as a string, writes them onto the loaded
    // topics, then sets the group order again so its rows redraw with the new counts.
    fun fetchTopicCounts(topicIds: List<Int>) {
        topicOrderLive.value = TopicOrderState.Fetching
        disposables.add(
            topicCountUseCase.getTopicCounts(topicIds).observeOn(schedulers.mainThread()).subscribe({ topicCountsMap ->
                val state = groupOrderState.value
                if (state is TopicOrderState.Content2) {
                    topicCountsMap.forEach { entry ->
                        topicsList.value?.find { it.topicId == entry.key.toInt() }
                            ?.topicNewCount = entry.value
                    }
                    groupOrderState.value = state
                    topicOrderLive.value = state
                }
            }, { it.printStackTrace() })
        )
    }

    // The same count update for any topics, reported through topicCountsLive.
    fun updateTopicCounts(topicIds: List<Int>) {
        disposables.add(
            topicCountUseCase.getTopicCounts(topicIds).observeOn(schedulers.mainThread()).subscribe({ topicCountsMap ->
                topicCountsMap.forEach { entry ->
                    topicsList.value?.forEach { topic ->
                        if (topic.topicId == entry.key.toInt()) {
                            topic.topicNewCount = entry.value
                        }
                    }
                }
                topicCountsLive.value = OperationResult.Success
            }, { it.printStackTrace() })
        )
    }

    // Fills the notification filter's locations from the alert's state text, but only when
    // locations are loaded and the filter has none yet; cancelEnabled then becomes true.
    fun updateEmailNotification(emailNotification: EmailNotificationGetDetailResponse.EmailNotification) {
        if (!locationMap.isNullOrEmpty() && notificationSettings.filters.locations.isNullOrEmpty()) {
            notificationSettings.filters.locations = notificationSettingsMapper.findLocationsByState(
                emailNotification.filters.stateTextList ?: "",
                locationMap ?: emptyMap()
            )
            cancelEnabled.value = true
        }
    }

    fun countSelectedFilters(filterList: List<TopicCreateViewModel.FilterListModel>?): Int {
        var filterCount = 0
        // Counts only items whose isSet is true; a null list gives 0.
        filterList?.listIterator()?.forEach { f ->
            if (f.isSet) {
                filterCount++
            }
        }
        return filterCount
    }

    fun setDeliveryUsers(list: List<DeliveryUser>?) {
        deliveryUsers = list
    }

    fun setLocationsByRegion(locationMap: Map<String, List<Location>>?) {
        this.locationMap = locationMap
    }

    // Sends the alert built by submitTopicAlert; emailState goes Loading, then Sent or Error.
    fun sendEmail(emailNotification: EmailNotificationGetDetailResponse.EmailNotification) {
        emailState.value = NotificationEvent.Loading
        disposables.add(
            topicEmailNotifier.enableEmailNotification(emailNotification)
                .observeOn(schedulers.mainThread())
                .subscribe(
                    { emailState.value = NotificationEvent.Sent },
                    { emailState.value = NotificationEvent.Error(it.message) })
        )
    }

    // Loads the stored feed filters and passes them to applyFilter; loadResult goes to Idle, then
    // to Loading after they are applied, or to LoadFailure.
    fun loadFilters() {
        loadResult.value = LoadResult.Idle
        disposables.add(
            getFeedFiltersUseCase.load()
                .observeOn(schedulers.mainThread())
                .subscribe(
                    {
                        applyFilter(it)
                        loadResult.value = LoadResult.Loading
                    },
                    { loadResult.value = LoadResult.LoadFailure(it as Exception) }
                )
        )
    }

    // Replaces topicsLastVisited with a Loaded copy of the stored visit times; errors are only
    // logged.
    fun loadTopicsLastVisited() {
        disposables.add(
            topicPreferencesRepository.getTopicsLastVisited()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(
                    { topicsLastVisitedDate ->
                        topicsLastVisited.value = VisitedTopicsState.Loaded(topicsLastVisitedDate.toMap())
                    },
                    { Timber.e(it) }
                )
        )
    }

    // Moves topics one at a time: each successful request calls this again with the next index,
    // and the call with i equal to the count finishes up. For three topics, requests go out for 0,
    // 1 and 2, then the call with i = 3 updates the cached topics, posts the message and saves the
    // order. A failure stops the chain with a Failure, and topics already moved stay moved. A null
    // newGroup sends group id -1 and ungroups the topics. Callers start with i = 0.
    fun moveTopicsToGroup(
        selectedTopics: List<Topic>,
        newGroup: TopicGroup?,
        oldGroup: TopicGroup?,
        i: Int
    ) {
        if (i == selectedTopics.size) {
            if (oldGroup != null) {
                // If every cached topic of the old group was among those moved, the group is empty
                // and is dropped from topicGroups.
                val topicsFromGroup = topicsList.value?.filter { it.topicGroupId == oldGroup.id }
                if (topicsFromGroup != null && topicsFromGroup.size == selectedTopics.size) {
                    topicGroups.remove(oldGroup)
                }
            }
            // Topics are matched by id, so the cached topics get the new group id even when the
            // given list holds other Topic objects.
            topicsList.value?.filter { it.topicId in selectedTopics.map { it.topicId } }?.forEach {
                it.topicGroupId = newGroup?.id ?: -1
            }
            val successMessage = if (newGroup != null ) {
                // A move into a group shows the plural text for the count followed by the group
                // name in quotes.
                context.resources.getQuantityString(R.plurals.success_move_topic_to_group, selectedTopics.size, selectedTopics.size) + " '${newGroup.name}'"
            } else {
                if (selectedTopics.size > 1) {
                    context.getString(R.string.specific_topic_removed_from_group_plural, topicNames(selectedTopics).size, oldGroup?.name)
                } else {
                    context.getString(R.string.specific_topic_removed_from_group_singular, topicNames(selectedTopics).joinToString(", "), oldGroup?.name)
                }
            }
            greetingData.value = UiState.Message2(successMessage)
            // The open group is given as the current group for the order change, while oldGroup
            // only decides whether topicGroups drops that group.
            applyTopicOrderChange(selectedTopics, newGroup, selectedGroup, TopicOrderAction.SORT_ORDER_MOVE_TOPICS)
        } else {
            val atomicIndex = i
            disposables.add(
                moveTopicUseCase.moveToGroup(selectedTopics.get(atomicIndex).topicId, newGroup?.id ?:-1)
                    .observeOn(schedulers.mainThread())
                    .subscribe(
                        { response ->
                            if ((response as MoveTopicToGroupResponse).success) {
                                moveTopicsToGroup(selectedTopics, newGroup, oldGroup, i +1)
                            } else {
                                greetingData.value = UiState.Failure(Exception("Moving Topics To Group Failed"))
                            }
                        },
                        {
                            Timber.e(it)
                            greetingData.value = UiState.Failure(it as Exception)
                        }
                    )
            )
        }
    }

    //updates source outlet types
    fun updateSourceOutlets(includeExcludeType: FilterMode, outlets: List<MediaOutlet>? = null) {
        // Edit mode switches the outlet list between include and exclude: given outlets have name
        // copied into sourceName and become the list, otherwise the other list moves over when it
        // has entries. NONE changes no list but still marks the detail edited.
        if (editMode) {
            topicDetail.value?.let { topic ->
                when (includeExcludeType) {
                    FilterMode.INCLUDE -> {
                        // sourceIdType uses 1 for include and 0 for exclude, which differs from
                        // FilterMode.intValue, where exclude is 2.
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
                topic.isEdited = true
                topicDetail.postValue(topic)
                createSuccess.value = true
            }
        } else {
            // Create mode stores the outlets as JSON and flags the outlets row only when outlets
            // are given; null clears the flag but keeps the draft's stored outlets.
            val outletsJson = if (outlets != null) {
                val gson = GsonBuilder().create()
                gson.toJson(outlets)
            } else ""
            createTopic.value?.let {
                val filterItems = filtersUseCase.getFilters()
                if (outlets != null) {
                    it.selectedMediaOutlet = outletsJson
                    filterItems[1].isSet = true
                }else {
                    filterItems[1].isSet = false
                }
                it.mediaOutletType = includeExcludeType.intValue
                userSessionStore.setCreateTopic(it)
                topicRepository.saveFilters(filterItems)
                createSuccess.value = true
            }
        }
        // Set in both modes, even without a detail or draft.
        commentatorMode.value = includeExcludeType
    }

    // Selected locations that belong to the region, in the region's order and matched by equals;
    // empty without locationMap or for an unknown region.
    fun getSelectedRegionLocations(
        region: String,
        contain: Boolean = true
    ): List<Location> {
        var locs = emptyList<Location>()
        // For a topic notification the selection comes from notificationSettings, otherwise from
        // the topic's locations.
        var selectedLocations =
            if (contain) notificationSettings.filters.locations
            else locations3.toMutableList()

        locationMap?.get(region)?.forEach {
            if (selectedLocations.contains(it)) {
                locs = locs.plus(it)
            }
        }
        return locs
    }

    val currentGroup: TopicGroup? get() = selectedGroup

    // Joins the brief ids with commas, so briefs 5 and 9 give "5,9", and null briefs give an empty
    // string. The draft is saved when present; briefHeader is updated either way.
    fun updateBriefSelection(selectedBriefHeader: BriefScope, briefs: List<Brief>?) {
        var briefIds = ""
        briefs?.listIterator()?.forEach { briefid ->
            briefIds += "${briefid.briefId},"
        }

        briefs?.let {
            if (briefIds.isNotEmpty() && briefIds.endsWith(","))
                briefIds = briefIds.dropLast(1)
        }
        createTopic.value?.let {
            it.briefHeader = selectedBriefHeader.intValue
            it.selectedIndividualBriefs = briefIds
            userSessionStore.setCreateTopic(it)
        }
        briefHeader.value = selectedBriefHeader
    }

    // Turns push notifications on or off for a loaded topic; an unknown id does nothing.
    fun setTopicSelected(id: Int, isSelected: Boolean) {
        topicsList.value?.firstOrNull() { it.topicId == id }?.let {
            if (isSelected) sendTopicNotification(it)
            else deleteTopicNotifications(it)
        }
    }

    // Starts the load chain described at reloadTopics. An empty result posts Empty to both order
    // states and leaves topicsList, the groups and the stored order untouched.
    fun loadTopics() {
        topicOrderState.value = TopicOrderState.Fetching
        disposables.add(topicsUseCase.getTopics()
            .observeOn(schedulers.mainThread())
            .subscribe(
                { list ->
                    if (list.isEmpty()) {
                        filteredAllTopics.value = TopicOrderState.Empty
                        topicOrderState.value = TopicOrderState.Empty
                    } else {
                        topicsList.value = list.toMutableList()
                        reloadTopics()
                    }
                },
                { Timber.e(it) }
            ))
    }

    // A copy of the region's locations; empty without locationMap or for an unknown region.
    fun getRegionLocations(region: String) : List<Location>{
        var locations = mutableListOf<Location>()
        locationMap?.get(region)?.let{
            locations.addAll(it)
        }
        return locations
    }

    fun getSortState(): MutableLiveData<TopicState> {
        return this.pendingEvent
    }

    fun getSourceFilterEnabled(): MutableLiveData<Boolean> {
        return this.isTopicUpdating
    }

    fun isEditable(): Boolean {
        return this.editable
    }

    val topics: MutableLiveData<MutableList<Topic>> get() = topicsList

    fun getOriginalPushNotifications(): List<TopicPushNotification> {
        return this.originalPushNotifications
    }

    // Fetches the topic's details and derives commentatorType and sourceIdType from which lists
    // have entries, include before exclude. The detail is posted to topicDetail and cached in
    // topicDetails only on first load; later versions reach the cache through replaceTopicDetail.
    // The subscription is not added to disposables, and errors are logged and then ignored.
    @SuppressLint("CheckResult")
    fun loadTopicDetail(topicId: Int) {
        getTopicDetailsUseCase.getTopicDetails(topicId.toString())
            .observeOn(schedulers.mainThread())
            .doOnError(ErrorLoggerRef)
            .subscribe({ topicsList ->
                if (topicsList.isNotEmpty()) {
                    val topic = topicsList.firstOrNull { it.topicId == topicId }

                    if (topic != null) {
                        // 1 = include, 0 = exclude, -1 = no filter
                        when {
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

                    if (findTopicDetail(topicId) == null) {

                        topicsList.firstOrNull { it.topicId == topicId }?.let {
                            topicDetails.add(it)
                        }
                    }
                }
            }, IgnoreErrorS1)
    }

    // Stores picked contacts, one per id. In edit mode they replace the include or exclude list by
    // contactType, the detail is set again, selectedContacts becomes the list, and four events
    // switch the screen between its empty and list states; a null list in edit mode changes only
    // the filter row. Create mode saves the list as JSON, while null keeps the draft's contacts.
    // The contacts row stays set unless list is null and nothing is picked.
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

                    topicDetail.isEdited = true
                    this.topicDetail.value = topicDetail

                    selectedContacts = it.toCollection(ArrayList())

                    if (selectedContacts.size == 0) {
                        emptyStateVisibleData.value = Event(true)
                        deleteResult.value = Event(true)
                        saveSuccess.value = Event(false)
                        contactsVisibleData.value = Event(false)
                    } else {
                        saveSuccess.value = Event(true)
                        contactsVisibleData.value = Event(true)
                        emptyStateVisibleData.value = Event(false)
                        deleteResult.value = Event(false)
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

                userSessionStore.setCreateTopic(topic)
                contactsChanged.value = true
            }
        }

        val filters = filtersUseCase.getFilters()
        filters[2].isSet = !(list == null && selectedContacts.isEmpty())
        topicRepository.saveFilters(filters)
        contactsChanged.value = true
    }

    // Users the topic is shared with, as DeliveryUser objects. Edit mode converts the detail's
    // share list, with 1 meaning admin; create mode decodes the draft's JSON. One entry per user
    // id, sorted by display name ignoring case.
    fun loadSharedUsers(): List<DeliveryUser> {
        val users = ArrayList<DeliveryUser>()
        var sharedUsers: List<DeliveryUser> = users
        if (editMode) {
            topicDetail.value?.let {
                it.topicShareDetails.map { user ->
                    DeliveryUser(
                        user.userId.toLong(),
                        user.displayName,
                        if (user.isAdministrator == 1) DeliveryUserPermission.ADMIN.title else DeliveryUserPermission.VIEWER.title,
                        user.isNew
                    )
                }.forEach(users::add)
            }
        } else {
            createTopic.value?.let { topic ->
                if (topic.selectedSharedUsers.isNotEmpty()) {
                    val type: Type = DeliveryUserListType().type
                    sharedUsers = GsonBuilder().create()
                        .fromJson(topic.selectedSharedUsers, type)
                }
            }
        }

        return sharedUsers.distinctBy { it.userId }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName ?: "" })
    }

    // Edit mode stores the api values comma-joined with no trailing comma; create mode stores the
    // list as JSON. Row 4 is flagged when the list is non-empty, and removeSuccess is set in both
    // modes.
    fun updateSentiments(list: List<Sentiment>) {
        if (editMode) {
            topicDetail.value?.let { topicDetail ->
                var sentimentList = ""
                list.forEach { sentiment ->
                    sentimentList += "${sentiment.apiValue},"
                }

                topicDetail.sentimentTypes = if (sentimentList.isNotEmpty() && sentimentList.endsWith(
                        ","
                    )
                ) sentimentList.dropLast(1) else sentimentList
            }
        } else {
            val sentimentList = GsonBuilder().create().toJson(list)
            createTopic.value?.let { topic ->
                topic.selectedSentiments = sentimentList

                userSessionStore.setCreateTopic(topic)
            }
        }

        val filters = filtersUseCase.getFilters()
        filters[4].isSet = !list.isEmpty()
        topicRepository.saveFilters(filters)

        removeSuccess.value = true
    }

    fun getAllSentiments(): List<Sentiment> {
        // A new list is built on each call, in a fixed order: neutral, positive, negative, not
        // scored.
        val allSentimentList = ArrayList<Sentiment>()
        allSentimentList.add(Sentiment.NEUTRAL)
        allSentimentList.add(Sentiment.POSITIVE)
        allSentimentList.add(Sentiment.NEGATIVE)
        allSentimentList.add(Sentiment.NOT_SCORED)

        return allSentimentList
    }

    fun setSortSelection(sortOption: SortSelection?) {
        this.sortOption = sortOption
    }

    // Records the open time under the topic id, resets the topic feed filter to its default, and
    // fills the topic's media types from the cached detail, or loads the detail when none is
    // cached. Setting selectedTopic then builds the feed listing, the visit is marked, and the
    // feed screen is opened through the group's action or the plain one.
    fun openTopic(view: View, topic: Topic, selectedGroupName: String) {
        userSessionStore.setCustomValue(
            topic.topicId.toString(),
            nowIso8601()
        )

        topicFilter.isTopicFilterDefault = true

        keywordLive.value?.let {
            setKeyword(it)
        }

        findTopicDetail(topic.topicId)?.let {
            val mediaTypes = ArrayList<FilterItem>()
            if (it.mediaTypeIdList.isNotEmpty()) {
                it.mediaTypeIdList.split(",")
                    .forEach { id ->
                        FilterItem.ofMediaType(MediaType.ofValue(id.toInt()))?.let { mediaType ->
                            mediaTypes.add(mediaType)
                        }
                    }

                topic.mediaTypeList = mediaTypes
            }
        } ?: run {
            loadTopicDetail(topic.topicId)
        }


        selectedTopic.value = topic
        updateTopicLastVisited(topic)

        // A topic opened from a group's screen leaves through that screen's action.
        val action = if (selectedGroup != null) TopicGroupDirections.topicFeedsAction() else TopicNavigation.toTopicFeeds()

        Navigation.findNavController(view).navigate(action)

        analyticsTracker.trackAction(
            "Tap - Topic",
            EventParams().withScreenName("Topics")
        )
    }

    fun setSelectedGroup(group: TopicGroup?) {
        this.selectedGroup = group
    }

    fun loadPushNotifications() {
        subscriberState.value = Outcome.Loading

        disposables.add(topicRepository.getTopicsEnabledPushNotification().subscribeOn(schedulers.io())
            .observeOn(schedulers.mainThread()).subscribe({ topicPushNotifications ->
            topicPushNotifications?.let {
                val filteredList = it.toMutableList()
                // removeAll matches by equals, so only notifications not already in
                // originalPushNotifications are kept. Loading and Ready both go to
                // subscriberState.
                filteredList.removeAll(originalPushNotifications)

                pushNotifications = filteredList
                subscriberState.value = Outcome.Ready
            }
        }, IgnoreErrorU1))
    }

    // Opens a group: records the visit time under the group's name, slices the group's entries out
    // of the stored order for the group view, and puts the name into keywordLive for the rename
    // field. An unknown id changes nothing, and with no loaded order only selectedGroup and the
    // visit time change. The tap is logged either way.
    fun selectGroup(groupId: Int) {
        val group = topicGroups.filter { it.id == groupId }.firstOrNull()

        group?.let {
            selectedGroup = group
            userSessionStore.setCustomValue(group.name, nowIso8601())

            when (topicOrderState.value) {
                is TopicOrderState.Content2 -> {
                    topicOrderState.value?.let {
                        val groupFiltered = (it as TopicOrderState.Content2).topicOrder.filter { topicOrderItem ->
                            topicOrderItem.groupId == group.id
                        }.toMutableList()

                        topicOrderLive.value = TopicOrderState.Content2(groupFiltered)
                        groupOrderState.value = TopicOrderState.Content2(groupFiltered)
                        keywordLive.value = group.name
                    }
                }
                else -> {}
            }
        }

        logGroupTap()
    }

    // A copy of the entries that TopicOrderState.Content2.filterTopics picks for the group and
    // search text; empty while no order is loaded.
    fun filterTopics(
        topicGroupId: Int,
        searchText: String
    ): List<TopicOrderData> {
        val fitered = ArrayList<TopicOrderData>()
        val value = topicOrderState.value

        if (value is TopicOrderState.Content2) {
            fitered.addAll(value.filterTopics(topicGroupId, searchText))
        }

        return fitered
    }

    // Turning on requires that the system allows notifications; otherwise the settings screen is
    // requested and nothing is saved. Turning off always saves.
    fun onContactsAccessChanged(isEnabled: Boolean) {
        if (isEnabled) {
            if (notificationChecker.areNotificationsEnabled()) {
                saveNotificationSetting(true)
            } else {
                previewState.value = Event(OnBoardingEvent.OpenSettings)
            }
        } else {
            saveNotificationSetting(false)
        }
    }

    fun setPushNotifications(pushNotifications: List<TopicPushNotification>) {
        this.pushNotifications = pushNotifications.toMutableList()
    }

    fun unsaveFeeds(newsFeeds: List<NewsFeed>) {
        // Two steps: reports are looked up by media item id, then deleted by report id. The inner
        // subscription is added to the same disposables, so clearing the model cancels both.
        disposables.add(reportLocalRepository.getReportsByMediaItems(newsFeeds.map {
            it.mediaItemId
        }).applySingleSchedulers(schedulers).subscribeSingle({ reports ->
            disposables.add(
                reportLocalRepository.deleteReports(
                    reports.map { report -> report.id }
                ).applySchedulers(schedulers).subscribeCompletable(SaveFeedsAction(newsFeeds, this))
            )
        }))
    }

    // Reads the draft's stored number back: 2 gives SHARED and anything else PRIVATE, matching
    // visibilityValue.
    fun updateTopicVisibility() {
        createTopic.value?.let {
            if (it.topicVisibility == 2) {
                topicVisibility.value = TopicVisibility.SHARED
            } else {
                topicVisibility.value = TopicVisibility.PRIVATE
            }
        }
    }

    // showBriefs goes to briefsLoaded after the briefs arrive, null by default; a failure posts
    // false.
    fun loadBriefs(showBriefs: Boolean? = null) {
        disposables.add(
            topicRepository.getBriefFilters()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe({ briefs ->
                    this.briefs = briefs
                    briefsLoaded.value = showBriefs
                }, { e ->
                    Timber.e(e)
                    briefsLoaded.value = false
                })
        )
    }

    /**
     * The Disposable returned by subscribe is not added to disposables, so this rename is not
     * cleared with the other subscriptions; the annotation silences the lint warning for the
     * dropped result.
     */
    @SuppressLint("CheckResult")
    fun saveTopicGroup(groupId: Int) {
        // groupName is a mutable property, so it is copied to a local before the null check; when
        // it is null no rename request is made and messageEvent is left unchanged.
        val name = groupName
        if (name != null) {
            topicRepository.updateTopicGroup(TopicGroup(groupId, name))
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .doOnSubscribe { messageEvent.postValue(Resource.loading()) }
                .subscribe({ result ->
                    messageEvent.postValue(Resource.success(result))
                }, { e ->
                    Timber.e(e)
                    messageEvent.postValue(Resource.error("Please choose a different name."))
                })
        }
    }

    fun findTopicById(topicId: Int): Topic? =
        topicsList.value?.firstOrNull { it.topicId == topicId }

    // loadFeed true goes through loadTopicsFeed with the current topicFilter; false sets the topic
    // directly. Either way selectedTopic gets a value and a new listing is built, and loadFeed is
    // kept in topicFeedRequested.
    fun selectTopic(topic: Topic, loadFeed: Boolean) {
        topicFeedRequested = loadFeed
        if (loadFeed) {
            loadTopicsFeed(listOf(topic), topicFilter)
        } else {
            selectedTopic.value = topic
        }
    }

    fun loadTopicNotification(topicId: Int) {
        val profile = userSessionStore.getUserProfile()
        // Without a user profile nothing is requested, because TopicAlertCheck needs the profile.
        if (profile != null) {
            disposables.add(
                activeTopicAlertsLoader.loadActiveNotifications()
                    .observeOn(schedulers.mainThread())
                    .doOnError { Timber.e(it) }
                    .subscribe({ alerts ->
                        TopicAlertCheck(topicId, profile, this).invoke(alerts)
                    }, { })
            )
        }
    }

    // With loadFeed, the combined coverage change of these topics is loaded as well.
    fun setAllTopics(topics: List<Topic>, loadFeed: Boolean) {
        // Same rule as topicFeedRequested, but for the all-topics feed, which uses allTopicsFilter
        // instead of the topic filter.
        allTopicsFeedRequested = loadFeed
        if (loadFeed) {
            loadTopicsFeed(topics, allTopicsFilter, true)
            loadCoverageDifference(topics)
        } else {
            allTopics.value = topics
        }
    }

    // Loads a topic's email alert. With alert details, notificationSettings is replaced from the
    // response first, because updateEmailNotification and applyEmailRecipients then fill its
    // locations and recipients. Without details, or on error, notificationSettings is reset to
    // empty filters and topicSettingsState reports Empty or Error.
    fun loadNotificationSettings(topic: Topic) {
        topicSettingsState.value = NotificationSettingsState.Loading
        disposables.add(
            emailNotificationUseCase.getEmailNotificationDetail(topic.topicId.toString())
                .observeOn(schedulers.mainThread())
                .subscribe({ response ->
                    if (response?.data?.alertDetails != null) {
                        topicSettingsState.value = NotificationSettingsState.Success(response.data)
                        notificationSettings = notificationSettingsMapper.map(response.data)
                        updateEmailNotification(response.data)
                        applyEmailRecipients(response.data)
                    } else {
                        topicSettingsState.value = NotificationSettingsState.Empty
                        notificationSettings = TopicNotificationSettings(TopicNotificationSettings.Filters())
                    }
                }, { e ->
                    topicSettingsState.value = NotificationSettingsState.Error(e.message)
                    val filters = TopicNotificationSettings.Filters()
                    notificationSettings = TopicNotificationSettings(filters)
                })
        )
    }

    // The ids are joined with commas, so topics 12 and 15 give "12,15" and one request covers them
    // all.
    fun loadCoverageDifference(topics: List<Topic>) {
        val topicIds = topics.joinToString(",") { it.topicId.toString() }
        disposables.add(
            percentChangeUseCase.getPercentChange(topicIds)
                .observeOn(schedulers.mainThread())
                .subscribe({ difference ->
                    notificationText.value = "$difference%"
                    // Arrow icon follows the sign of the whole-number change; 0 means no icon.
                    notificationIcon.value =
                        when {
                            difference.toInt() > 0 -> R.drawable.ic_arrow_upward
                            difference.toInt() < 0 -> R.drawable.ic_arrow_downward
                            else -> 0
                        }
                }, { e ->
                    Timber.e(e)
                    notificationText.value = "0"
                    notificationIcon.value = 0
                })
        )
    }

    fun retryNewsFeed() {
        // Does nothing until a listing has been set.
        newsFeedListing.value?.retry?.invoke()
    }

    fun retryAllTopicsNewsFeed() {
        allTopicsListing.value?.retry?.invoke()
    }

    // Turns allTopicsFilter into a UserPreference and saves it through saveFeedFiltersUseCase:
    // outlets, contacts, sentiments, topic ids, media types, a date window and locations by
    // region. Save errors are printed and completed, so no screen hears of them.
    fun applyFilters() {

        val feedFilter = UserPreference.MoreFilter().apply {
            mediaOutlets = allTopicsFilter.selectedMediaOutlets
            contacts = allTopicsFilter.selectedContacts
        }
        // Every sentiment is sent with a selected flag, true when its value is among the chosen
        // sentiments' api values.
        feedFilter.sentiments = UserPreference.generateSentiments().apply {
            forEach {
                it.selected = allTopicsFilter.selectedSentiments.map { it.apiValue }.contains(it.value)
            }
        }
        val selectedTopics = allTopicsFilter.feedScreenTopicsFilter.selectedTopics
        val topicIds = selectedTopics.map { it.id }.toMutableList()
        // Holds the media type choices, each with its value, resource text and selected flag;
        // entries without a media type are skipped.
        val topicLocations = ArrayList<UserPreference.FeedFilterMediaType>()
        allTopicsFilter.feedScreenMediaTypeFilter.allTopicsMediaTypeFilter?.forEach {
	        it.mediaType?.let { mediaType ->
		        topicLocations.add(UserPreference.FeedFilterMediaType(mediaType.value, context.resources.getString(mediaType.type), it.isSelected))
	        }
        }
        val dateFilter = allTopicsFilter.feedScreenDateFilter
        val filter = dateFilter.filter
        var startDate: String? = null
        var endDate: String? = null
        var date: UserPreference.DateValue? = null
        // Each named window sets ISO start and end times; Last active starts at previousActivity,
        // null if that never loaded. Custom range sends no start or end, only the formatted range
        // inside the date value.
        when (filter) {
	        FilterItem.FILTER_ITEM_LAST_ACTIVE -> {
		        startDate = previousActivity?.previousActivity
		        endDate = nowIso8601()
		        date = UserPreference.DateValue(context.resources.getString(R.string.last_active), context.resources.getString(R.string.last_active), "-1|published", true)
	        }
	        FilterItem.FILTER_ITEM_TODAY -> {
		        startDate = daysAgoIso(0)
		        // Today ends at 23:59:59 in defaultTimeZone, and starts at daysAgoIso(0).
		        val ca = Calendar.getInstance(defaultTimeZone)
		        ca[Calendar.HOUR_OF_DAY] = 23
		        ca[Calendar.MINUTE] = 59
		        ca[Calendar.SECOND] = 59
		        endDate = ca.getTime().formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ", defaultTimeZone)
		        date = UserPreference.DateValue(context.resources.getString(R.string.today_default), context.resources.getString(R.string.today), "0|published", true, true)
	        }
	        FilterItem.FILTER_ITEM_LAST_3_DAYS -> {
		        startDate = daysAgoIso(3)
		        endDate = nowIso8601()
		        date = UserPreference.DateValue(context.resources.getString(R.string.last_3_days), context.resources.getString(R.string.last_3_days), "2|published", true)
	        }
	        FilterItem.FILTER_ITEM_LAST_7_DAYS -> {
		        startDate = daysAgoIso(7)
		        endDate = nowIso8601()
		        date = UserPreference.DateValue(context.resources.getString(R.string.last_7_days), context.resources.getString(R.string.last_7_days), "6|published", true)
	        }
	        FilterItem.FILTER_ITEM_LAST_14_DAYS -> {
		        startDate = daysAgoIso(14)
		        endDate = nowIso8601()
		        date = UserPreference.DateValue(context.resources.getString(R.string.last_14_days), context.resources.getString(R.string.last_14_days), "13|published", true)
	        }
	        FilterItem.FILTER_ITEM_LAST_30_DAYS -> {
		        startDate = daysAgoIso(30)
		        endDate = nowIso8601()
		        date = UserPreference.DateValue(context.resources.getString(R.string.last_30_days), context.resources.getString(R.string.last_30_days), "29|published", true)
	        }
	        FilterItem.FILTER_ITEM_LAST_12_MONTHS -> {
		        startDate = daysAgoIso(365)
		        endDate = nowIso8601()
		        date = UserPreference.DateValue(context.resources.getString(R.string.last_12_months), context.resources.getString(R.string.last_12_months), "365|published", true)
	        }
	        FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE -> {
		        val startDate1 = dateFilter.getDateRange().startDate
		        val endDate1 = dateFilter.getDateRange().endDate
		        val customDateTab = "Custom range (${formatDateRange(startDate1, endDate1)})"
		        val subTabText = formatDateRange(startDate1, endDate1)
		        val customDateValue = "${formatDateRange(startDate1, endDate1)}|published"
		        val startDateFormatted = startDate1.formatDate("dd MMM yyyy hh:mm a")
		        val endDateFormatted = endDate1.formatDate("dd MMM yyyy hh:mm a")
		        date = UserPreference.DateValue(customDateTab, subTabText, customDateValue, true, fromDate = startDateFormatted, toDate = endDateFormatted)
	        }
	        else -> {}
        }

        // Only regions that have locations are kept, sorted by key in the TreeMap.
        locationMap?.let {
            val filteredMap = it.filterValues { it.isNotEmpty() }
	        val sortedLocationsMap = TreeMap(filteredMap)
            feedFilter.locations = sortedLocationsMap

            // Store "Others" under a lower-case key
            val ohtersKey = "Others"
            // TreeMap orders String keys naturally, so the lower-case key sorts after keys
            // starting with a capital letter.
            val othersValue = sortedLocationsMap.remove(ohtersKey)
            if (othersValue != null) {
                sortedLocationsMap[ohtersKey.lowercase()] = othersValue
            }
            // A location is marked selected when any chosen location has the same state.
            feedFilter.locations.forEach { map ->
                map.value.forEach { location1 ->
                    location1.selected = allTopicsFilter.selectedLocations.any { location1.state == it.state }
                }
            }
        }

        val feedFilter2 = UserPreference.FeedFilter(topicIds, topicLocations, date, "published", startDate, endDate, feedFilter)
        val preference = UserPreference(feedFilter = feedFilter2)
	    disposables.add(saveFeedFiltersUseCase.save(preference).subscribeOn(schedulers.io()).doOnError { it.printStackTrace() }.onErrorComplete().subscribe())
    }

    fun getContactsData(): MutableLiveData<List<Contact>> {

        return contactsData
    }

    // True when the edited topic has at least one shared user who is not newly added.
    fun hasSharedUsers(): Boolean {

	    return !topicDetail.value?.topicShareDetails.isNullOrEmpty() && topicDetail.value?.topicShareDetails?.any { !it.isNew } ?: false
    }

    fun getContext(): Context {

	    return context
    }

    // A new list in a fixed display order on each call.
    fun getAllMediaTypes(): List<MediaType> {

        val mediaTypes = ArrayList<MediaType>()
        mediaTypes.add(MediaType.ID_MEDIA_NEWSPAPER)
        mediaTypes.add(MediaType.ID_MEDIA_MAGAZINE)
        mediaTypes.add(MediaType.ID_MEDIA_ONLINE_NEWS)
        mediaTypes.add(MediaType.ID_MEDIA_TV)
        mediaTypes.add(MediaType.ID_MEDIA_AM_RADIO)
        mediaTypes.add(MediaType.ID_MEDIA_FM_RADIO)
        mediaTypes.add(MediaType.ID_MEDIA_VARIOUS)
        mediaTypes.add(MediaType.ID_MEDIA_CONFERENCE)
        mediaTypes.add(MediaType.ID_MEDIA_SOCIAL_NETWORK)
        mediaTypes.add(MediaType.ID_MEDIA_FORUM)
        mediaTypes.add(MediaType.ID_MEDIA_BLOG)
        mediaTypes.add(MediaType.ID_MEDIA_QNA)
        mediaTypes.add(MediaType.ID_MEDIA_IMAGE_AND_VIDEO)
        return mediaTypes
    }

    fun getNewCountData() = newCountData

	fun clearContacts() {

		contactsData.value = ArrayList()
	}

    fun getCreateTopicValue() = createTopic

    // Sum of the unread counts of the group's topics; for example counts 2 and 5 give 7. 0 before
    // topics load.
    fun getNewTopicCount(topicGroupId: Int): Int {
        var count = 0
	    topicsList.value?.forEach {
		    if (it.topicGroupId == topicGroupId) {
			    count += it.topicNewCount
		    }
	    }
        return count
    }

    fun refreshFilters() {

        userSessionStore.setProspectId(Gson().toJson(allTopicsFilter.toMap()))
    }

    fun trackTopicsTap() {

        analyticsTracker.trackAction("Tap - Topics", EventParams().withScreenName("Topics"))
    }

	fun resetSelection() {

		dismissEvent.value = null
		createTopic.value = null
		userSessionStore.resetSubscription()
	}

    fun getGreetingText() = greetingTitle

	fun getTopicStatus() = topicStatus

    // Joins the media type values with commas, so values 1 and 4 give "1,4". Edit mode writes this
    // to the detail, create mode to the draft, which is saved; row 0 is flagged when the text is
    // non-empty.
    fun setMediaTypes(mediaTypeList: List<MediaType>) {

        val totalMediaTypes: StringBuilder = StringBuilder()
        mediaTypeList.listIterator().forEach {
            totalMediaTypes.append(it.value).append(",")
        }
        var selectedMediaTypes: String = totalMediaTypes.toString()
        if (mediaTypeList.isNotEmpty() && selectedMediaTypes.endsWith(",")) {
            selectedMediaTypes = selectedMediaTypes.dropLast(1)
        }

		if (editMode) {
			topicDetail.value?.mediaTypeIdList = selectedMediaTypes
		} else {
			createTopic.value?.let {
				it.mediaTypes = selectedMediaTypes
				userSessionStore.setCreateTopic(it)
			}
		}

        sourcesEnabled.value = true

            val filterList = filtersUseCase.getFilters()
            filterList[0].isSet = selectedMediaTypes.isNotEmpty()
		    topicRepository.saveFilters(filterList)
    }

    fun trackTopicTap() {

        analyticsTracker.trackAction("Tap - Topic", EventParams().withScreenName("Topic Items"))
    }

    /**
     * The listings read the filter fields, so the given filter is stored before the topic or the
     * topic list is posted and the new listing is built.
     */
    private fun loadTopicsFeed(topics: List<Topic>, filter: FilterItemSelected, allTopics: Boolean = false) {
        if (allTopics) {
            allTopicsFilter = filter
            this.allTopics.value = topics
        } else {
            topicFilter = filter
            topics.firstOrNull()?.let { selectedTopic.value = it }
        }
    }

    private fun refreshTopics() {
        // The all-topics listing reads allTopicsFilter, so refreshing it applies the new screen filter.
        allTopicsListing.value?.refresh?.invoke()
    }

    /**
     * Loads the groups after the topics, then the stored order, which needs both.
     */
    private fun reloadTopics() = observeTopicGroups()

    private fun reloadGroups() = loadTopicOrder()

    // With no stored order, the default order is built from the topics and groups.
    private fun refreshSummary() = rebuildTopicOrder()

    // Posted, because loadTopicOrder calls this from its callbacks, which may run off the main
    // thread.
    private fun handleLoadingMore(loading: Boolean) = isLoadingMore.postValue(loading)

    private fun isRemovalBlocked(topics: List<Topic>) = hasActiveTopics(topics)

    /**
     * Called after each topic's delete or leave request. Once none is pending, the deleted topics
     * leave the lists and the whole result goes to feedUpdates.
     */
    fun updateTopics(topics: List<Topic>, groupName: String?) {
        removeTopicsIfAllowed(topics, groupName ?: "")
    }

    // Only topics flagged isDeleted leave the lists; failed ones stay, and the whole list,
    // failures included, is posted.
    private fun removeTopicsIfAllowed(topics: List<Topic>, actionName: String) {
        if (!isRemovalBlocked(topics)) {
            removeTopics(topics.filter { it.isDeleted })
            feedUpdates.value = TopicListState.Loaded(topics)
        }
    }

    // Both flag the feed in memory only; the database rows are handled by saveNewsFeeds and
    // unsaveFeeds.
    internal fun unsaveFeed(feed: NewsFeed) {
        feed.isDatabaseSaved = false
    }

    private fun showNewsFeed(feed: NewsFeed) {
        feed.isDatabaseSaved = true
    }

    // Members the screens call under their own names.
    val feedFilter: FilterItemSelected get() = topicFilter
    val filterState: FilterItemSelected get() = allTopicsFilter
    val contacts: LiveData<PagedList<Contact>> get() = contactResults
    val outletState: LiveData<LoadState> get() = outletsState
    val mediaOutletSearchQuery: MutableLiveData<String> get() = headlineLabel
    val searchedMediaOutlets: LiveData<PagedList<MediaOutlet>> get() = mediaOutlets2
    val loadedFeeds: LiveData<PagedList<NewsFeed>> get() = allTopicsPagedList
    val pageState: LiveData<ListState> get() = allTopicsInitialLoadState
    val feedState: LiveData<ListState> get() = allTopicsLoadMoreState
    val isSelectionMode: MutableLiveData<Boolean> get() = actionModeEnabled
    // Pending contact choices are the unsaved topic changes dropped when the edit screen closes.
    val pendingTopicChanges: ArrayList<Contact> get() = selectedContacts

    fun getSharedUsers(): List<DeliveryUser>? = deliveryUsers

    fun applyFlagDefault() = loadDeliveryUsers(false)

    fun setBooleanFlagDefault() = saveTopic(null)

    fun refreshTopicBriefs(showBriefs: Boolean? = null) = loadBriefs(showBriefs)

    fun getLocationMap(): Map<String, List<Location>>? = locationMap

    fun getSaveState2(): LiveData<Boolean?> = saveState2

    fun getCancelEnabled(): MutableLiveData<Boolean> = cancelEnabled

    fun getFollowEnabled(): MutableLiveData<Boolean> = followEnabled

    fun getFilterMode(): LiveData<FilterMode> = commentatorMode

    // filterTopics with an empty search text, so every entry of the group is returned.
    fun getTopicOrders(topicGroupId: Int) = filterTopics(topicGroupId, "")

    fun searchTopicGroup(topicGroupId: Int, searchText: String) = filterTopics(topicGroupId, searchText)

    // The topic's own choice in one region, not the notification filter's.
    fun getLocations2(region: String) = getSelectedRegionLocations(region, false)

    fun showTopicView(view: View, topic: Topic) = openTopic(view, topic, topic.topicName)

    fun updateTopicGroupsDefault(topics: List<Topic>, newGroup: TopicGroup?, oldGroup: TopicGroup?) =
        moveTopicsToGroup(topics, newGroup, oldGroup, 0)

    fun makePrivate() = setPrivateVisibility()

    fun makeShared() = setSharedVisibility()

    fun visibilityState(): LiveData<TopicVisibility?> = topicVisibility

    fun topicShareDetails(): MutableList<TopicSharedUser> = pendingShareUsers

    // A push setting changed on the server, so the enabled list is read again.
    fun onTopicStatusChanged() = loadPushNotifications()

    fun prepareTopicEdit() {
        setEditMode(true)
        trackTopicEdit()
    }

    fun prepareNotificationSettings() = trackTopicItemsTap()

    fun loadFeeds(topic: Topic, reload: Boolean = true) = selectTopic(topic, reload)

    fun loadFeeds(topics: List<Topic>, reload: Boolean = true) = setAllTopics(topics, reload)

    // The value is set only when the list differs by equals, so an equal list builds no new
    // listing.
    fun setTopics(topics: List<Topic>) {
        if (allTopics.value != topics) allTopics.value = topics
    }

    fun hasLoadedFeeds() = allTopicsFeedRequested

    fun markFeedLoaded() {
        allTopicsFeedRequested = true
        feedsReady.value = true
    }

    fun loadTopicFeeds() = loadFilters()

    fun loadGreeting() = updateGreeting()

    // Paging asks for pages itself; a page that failed is asked for again.
    fun loadNextPage() {
        retryNewsFeed()
        retryAllTopicsNewsFeed()
    }

    fun retry() = retryNewsFeed()

    // Refreshes only the topic feed listing; refresh also refreshes the all-topics one.
    fun loadFeed(pullToRefresh: Boolean) {
        onPullToRefresh(pullToRefresh)
        newsFeedListing.value?.refresh?.invoke()
    }

    fun refresh(pullToRefresh: Boolean) {
        onPullToRefresh(pullToRefresh)
        newsFeedListing.value?.refresh?.invoke()
        allTopicsListing.value?.refresh?.invoke()
    }

    // A different filter object replaces the all-topics filter and reloads the feed; the current
    // one is already applied.
    fun reloadFeeds(filter: FilterItemSelected) {
        if (filter !== allTopicsFilter) {
            allTopicsFilter = filter
            allTopics.value?.let { setAllTopics(it, true) }
        }
    }

    fun updateFeedItems(filter: FilterItemSelected) {
        if (filter !== topicFilter) {
            topicFilter = filter
            selectedTopic.value?.let { selectTopic(it, true) }
        }
    }

    fun clearError() {
        errorShown = false
    }

    fun setErrorShown(shown: Boolean) {
        errorShown = shown
    }

    fun setSelectAll(isSelected: Boolean) {
        actionModeEnabled.value = isSelected
    }

    fun updateSelectedItems() {
        actionModeEnabled.value = false
    }

    // The add-to-topic sheet was just shown, so a stale topic result is not replayed to it.
    fun onTopicSheetOpened() = resetTopicState()

    fun resetTopicState() {
        topicState.value = TopicState.Idle
    }

    fun setTopicsChanged(changed: Boolean) {
        topicsChanged = changed
    }

    fun setTopicsUpdated(updated: Boolean) = setTopicsChanged(updated)

    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    fun setDeleteMode(delete: Boolean) {
        deleteMode = delete
    }

    // True only once the count text is exactly "0"; false while no listing has reported.
    fun isEmptyResult() = totalCount.value == "0"

    fun saveFeeds(feeds: List<NewsFeed>) = saveNewsFeeds(feeds)

    fun shareSearch(feeds: List<NewsFeed>) {
        sharedEvent.value = feeds.size
    }

    fun buildExportBody(items: Map<String, NewsFeed>, restricted: Boolean) = buildShareText(items, restricted)

    fun buildExportSubject(selectedNum: Int) = buildShareSubject(selectedNum)

    // A list with items ends the all-topics feed's (onFeedsLoaded) or the topic feed's (submitFeeds) loading.
    fun onFeedsLoaded(feeds: PagedList<NewsFeed>) = markSavedFeeds(feeds).also { if (feeds.isNotEmpty()) feedsReady.value = true }

    fun submitFeeds(feeds: PagedList<NewsFeed>) = markSavedFeeds(feeds).also { if (feeds.isNotEmpty()) contentLoaded.value = true }
}

/**
 * Load state of a topic's email notification settings (Success) and of the user's list of email
 * notification settings (Content).
 */
sealed class NotificationSettingsState {
    object Loading : NotificationSettingsState()
    object Empty : NotificationSettingsState()
    class Success(val data: EmailNotificationGetDetailResponse.EmailNotification) : NotificationSettingsState()
    class Content(val settings: List<TopicEmailNotificationSettings>) : NotificationSettingsState()
    /**
     * msg defaults to null, as when loadEmailNotifications receives an empty list.
     */
    class Error(val msg: String? = null) : NotificationSettingsState()
}

/**
 * Progress of a notification change sent to the server.
 */
sealed class NotificationEvent {
    object Loading : NotificationEvent()
    object Sent : NotificationEvent()
    class Error(val msg: String?) : NotificationEvent()
}

/**
 * Carries the full generic list type for Gson, which cannot see type arguments at run time;
 * loadSharedUsers decodes the draft's shared users with it.
 */
class DeliveryUserListType internal constructor() : TypeToken<ArrayList<DeliveryUser>>()

internal class SaveFeedsAction(
    private val feeds: List<NewsFeed>,
    private val viewModel: TopicViewModel
) : () -> Unit {

    /**
     * Unsaves every feed, then posts a single LIS_UNSAVED state whatever the number of feeds,
     * including when feeds is empty.
     */
    override fun invoke() {
        for (feed in feeds) {
            viewModel.unsaveFeed(feed)
        }
        viewModel.reportListState.postValue(ReportSharingViewModel.ReportListState.LIS_UNSAVED)
    }
}

/**
 * Logs the throwable and does nothing else; every ErrorLogger object in this file does the same.
 */
internal object ErrorLoggerE1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal object ErrorLoggerG : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal object ErrorLoggerG0 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal class TopicAlertCheck(private val topicId: Int, private val profile: UserProfile, private val viewModel: TopicViewModel) :
    (List<TopicAlert>) -> Unit {

    // Enables notifications when another user already created an alert for this topic
    override fun invoke(topicAlerts: List<TopicAlert>) {
        for(topicAlert in topicAlerts){
            // The creator id is compared with the profile's user id converted to Int. The first
            // match ends the loop, and no match leaves notifyEnabled as it was rather than setting
            // it false.
            if(topicAlert.topicId == topicId && topicAlert.creatorId != this.profile.userID.toInt()) {
                this.viewModel.getNotifyEnabled().value = true;
                return;
            }
        }
    }

}

/**
 * Writes the count as text to selectedCount when isSelected, otherwise to totalCountText;
 * ErrorResetCounter writes "0" to the same field on error.
 */
internal class CountCallback(private val isSelected: Boolean, private val viewModel: TopicViewModel) : (Int) -> Unit {

    override fun invoke(count: Int) {
        if (isSelected) {
            viewModel.selectedCount.value = count.toString()
        } else {
            viewModel.totalCountText.value = count.toString()
        }
    }
}

internal object ErrorLoggerH2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal object ErrorLoggerI : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal class ErrorResetCounter(private val isSelected: Boolean, private val viewModel: TopicViewModel) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        Timber.e(e)
        if (isSelected) {
            viewModel.selectedCount.value = "0"
        } else {
            viewModel.totalCountText.value = "0"
        }
    }
}

internal object ErrorLoggerI1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal object ErrorLoggerJ : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal object ErrorLoggerJ1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

/**
 * Compares by topicName with the given comparator; every element must be a Topic, or the cast
 * throws.
 */
class TopicNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as Topic).topicName, (b as Topic).topicName)
}

/**
 * Compares by group name; every element must be a TopicGroup.
 */
class TopicGroupNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as TopicGroup).name, (b as TopicGroup).name)
}

internal object ErrorLoggerL1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

/**
 * Matches order entries inside the group; an entry with a null groupId never matches.
 */
internal class GroupIdMatcher(private val group: TopicGroup) : (TopicOrderData) -> Boolean {
    override fun invoke(topicOrderData: TopicOrderData): Boolean {
        val groupId = topicOrderData.groupId
        return groupId != null && groupId == group.id
    }
}

/**
 * Matches order entries whose id is one of the topics' ids; the id list is built again on each
 * call.
 */
internal class TopicIdMatcher(private val topics: List<Topic>) : (TopicOrderData) -> Boolean {
    override fun invoke(topicOrderData: TopicOrderData): Boolean =
        topics.map { it.topicId }.contains(topicOrderData.id)
}

internal object ErrorLoggerN1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal class TopicIdMatcherAlt(private val topics: List<Topic>) : (TopicOrderData) -> Boolean {
    override fun invoke(topicOrderData: TopicOrderData): Boolean =
        topics.map { it.topicId }.contains(topicOrderData.id)
}

internal object ErrorLoggerO2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal object ErrorLoggerP1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

internal object ErrorLoggerQ0 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

/**
 * Used by loadTopicDetail's doOnError, so errors are logged before IgnoreErrorS1 drops them.
 */
internal object ErrorLoggerRef : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

class ContactNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    // Falls back to the plain name, then to an empty string
    override fun compare(a: T, b: T): Int {
        val contact = a as Contact
        val contactName = contact.contactName ?: contact.name ?: ""
        val otherContact = b as Contact
        val otherName = otherContact.contactName ?: otherContact.name ?: ""
        return comparator.compare(contactName, otherName)
    }
}

/**
 * Gson list type that collectContacts uses to decode the draft's contacts.
 */
class ContactListType internal constructor() : TypeToken<ArrayList<Contact>>()

internal object IgnoreErrorS1 : (Throwable) -> Unit {
    // errors are ignored
    override fun invoke(e: Throwable) {}
}

/**
 * True for topics whose group id equals the group's id.
 */
internal class TopicGroupMatcher(private val group: TopicGroup) : (Topic) -> Boolean {
    override fun invoke(topic: Topic): Boolean = topic.topicGroupId == group.id
}

/**
 * Compares locations by stateDescription; every element must be a Location.
 */
class LocationStateComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as Location).stateDescription, (b as Location).stateDescription)
}

internal object ErrorLoggerT2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

/**
 * Gson list type that locations3 uses to decode the draft's locations.
 */
class LocationListType internal constructor() : TypeToken<ArrayList<Location>>()

/**
 * Used by loadPushNotifications, so a failed load leaves subscriberState at Loading.
 */
internal object IgnoreErrorU1 : (Throwable) -> Unit {
    // errors are ignored
    override fun invoke(e: Throwable) {}
}

/**
 * Success handler for a leave request in updateTopicSubscriptions: it marks the topic deleted in
 * the shared list, then lets updateTopics check whether every request has finished.
 */
internal class DeleteTopicCallback(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeleted = true
        viewModel.updateTopics(topics, groupName)
    }
}

/**
 * Compares outlets by name; every element must be a MediaOutlet.
 */
class MediaOutletNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as MediaOutlet).name, (b as MediaOutlet).name)
}

internal object ErrorLoggerV2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}

/**
 * Failure handler for a leave request: it marks the topic failed, so it no longer counts as
 * pending but stays in the lists.
 */
internal class DeleteTopicFailure(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeletionFailed = true
        viewModel.updateTopics(topics, groupName)
    }
}

/**
 * Gson list type that selectedOutlets uses to decode the draft's outlets.
 */
class MediaOutletListType internal constructor() : TypeToken<ArrayList<MediaOutlet>>()

/**
 * The same as DeleteTopicCallback, for the delete requests of topics the user administers.
 */
internal class DeleteTopicCallbackX(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeleted = true
        viewModel.updateTopics(topics, groupName)
    }
}

/**
 * Compares sentiments by value; every element must be a Sentiment.
 */
class SentimentValueComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as Sentiment).value, (b as Sentiment).value)
}

/**
 * The same as DeleteTopicFailure, for the delete requests of topics the user administers.
 */
internal class DeleteFailureHandler(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeletionFailed = true
        viewModel.updateTopics(topics, groupName)
    }
}

/**
 * Gson list type that getSelectedSentiments uses to decode the draft's sentiments.
 */
class SentimentListType internal constructor() : TypeToken<ArrayList<Sentiment>>()

/**
 * Both display names must be non-null; the !! throws otherwise.
 */
class DisplayNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as DeliveryUser).displayName!!, (b as DeliveryUser).displayName!!)
}
