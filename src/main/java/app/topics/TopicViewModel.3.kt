package app.topics

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import app.analytics.AnalyticsTracker
import app.coverage.PercentChangeUseCase
import app.domain.repository.MediaOutletDataRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.factory.ReportListLoader2
import app.feed3.ListState
import app.filter2.FilterLoader
import app.filter2.FilterSaver
import app.filterlist.FilterListAdapter
import app.report3.ReportSharingViewModel
import app.screenstate.ScreenState
import session.UpdateSubscriptionUseCase
import app.topic.BriefRepository
import app.topic.ActiveTopicAlertsLoader
import app.topic.ClearFiltersUseCase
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
import app.topic.MediaOutletRepository
import app.topic.MoveTopicToGroupUseCase
import app.topic.NewsFeedListingProvider
import app.topic.PreviousActivityLoader
import app.topic.RenameGroupUseCase
import app.topic.TopicContactsListingUseCase
import app.topic.TopicContactsProvider
import app.topic.TopicCountUseCase
import app.topic.TopicEmailNotifier
import app.topic.TopicEmailSettingsUseCase
import app.topic.TopicGroupCreator
import app.topic.TopicGroupDeleter
import app.topic.TopicGroupsUseCase
import app.topic.TopicLastVisitedUseCase
import app.topic.TopicMemberRepository
import app.topic.TopicsByFilterUseCase
import app.topic.TopicsConfigHolder
import app.topic.TopicsLastVisitedDateUseCase
import app.topic.TopicsRepositoryHolder
import app.topic.TopicsSortOrderUseCase
import app.topic.TopicsUseCase
import app.topic.UpdateTopicOrderUseCase
import app.topic.UpdateTopicPushNotificationUseCase
import app.topic.UpdateTopicUseCase
import app.topic.UpdateTopicsSortOrderUseCase
import app.topic2.TopicState
import app.util.Event
import app.util.Result
import app.util.SingleLiveEvent
import app.viewstate.LoadState
import app.viewstate.NetworkState
import app.viewstate.NotificationEvent
import app.viewstate.NotificationSettings
import app.viewstate.NotificationSettingsState
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.ContactsListing
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.MediaOutletsListing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import kotlinx.coroutines.flow.MutableStateFlow
import notifications.NotificationChecker
import java.util.Timer
import javax.inject.Inject

/**
 * ViewModel behind the topic screens. The session store, report repository, tracker and context go
 * to ReportSharingViewModel, and the same instances are also kept here as private properties.
 */
class TopicViewModel @Inject constructor(
    private val getGroupedTopicsUseCase: TopicContactsProvider,
    private val getTopicsDetailsUseCase: GetTopicDetailsUseCase,
    private val getTopicNewsFeedUseCase: NewsFeedListingProvider,
    private val getTopicFeedCountUseCase: TopicsByFilterUseCase,
    private val getDeliverySetUsersUseCase: DeliveryUsersUseCase,
    private val getTopicFeedsRecentCountUseCase: TopicsConfigHolder,
    private val topicCreateUseCase: CreateTopicUseCase,
    private val getLocationFilterUseCase: LocationsLoader,
    private val getFilteredContactUseCase: TopicsRepositoryHolder,
    private val storageRepository: UserSessionStore,
    private val reportRepository: ReportLocalRepository,
    private val getBriefsUseCase: BriefRepository,
    private val getMediaOutletListUseCase: MediaOutletListingProvider,
    private val getContactListUseCase: TopicContactsListingUseCase,
    private val mediaOutletRepository: MediaOutletDataRepository,
    private val deleteTopicUseCase: DeleteTopicUseCase,
    private val removeSharedTopicUseCase: TopicMemberRepository,
    private val topicUpdateUseCase: UpdateTopicUseCase,
    private val getTopicEmailNotificationDetailsUseCase: EmailNotificationUseCase,
    private val updateTopicPushNotificationUseCase: UpdateTopicPushNotificationUseCase,
    private val updateTopicEmailNotificationUseCase: TopicEmailNotifier,
    private val getTopicsPushNotificationEnabledUseCase: MediaOutletRepository,
    private val disableTopicPushNotificationUseCase: DisableTopicNotificationUseCase,
    private val getPreviousActivityUseCase: PreviousActivityLoader,
    private val analytics: AnalyticsTracker,
    private val context: Context,
    private val topicNotificationSettingsMapper: app.mapper.NotificationSettingsMapper,
    private val getTopicGroupsUseCase: TopicGroupsUseCase,
    private val getActiveNotificationsUseCase: ActiveTopicAlertsLoader,
    private val moveTopicToGroupUseCase: MoveTopicToGroupUseCase,
    private val topicDetailsToTopicMapper: app.mapper.TopicDetailMapper,
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase,
    private val pushNotification: NotificationChecker,
    private val getTopicsGroupsCountUseCase: TopicCountUseCase,
    private val getTopicEmailNotificationSettingsUseCase: TopicEmailSettingsUseCase,
    private val updateUnreadCountTimestampUseCase: TopicLastVisitedUseCase,
    private val getTopicsLastVisitedDateUseCase: TopicsLastVisitedDateUseCase,
    private val getCoverageTotalPercentageDifferenceUserCase: PercentChangeUseCase,
    private val getTopicsSortOrderUseCase: TopicsSortOrderUseCase,
    private val getTopicsUseCase: TopicsUseCase,
    private val updateTopicsSortOrderUseCase: UpdateTopicsSortOrderUseCase,
    private val createTopicGroupUseCase: TopicGroupCreator,
    private val renameGroupUseCase: RenameGroupUseCase,
    private val deleteTopicGroupUseCase: TopicGroupDeleter,
    private val setFilterUseCase: FilterStore,
    private val getFiltersUseCase: FiltersUseCase,
    private val clearFiltersUseCase: ClearFiltersUseCase,
    private val saveFeedFiltersUseCase: FilterSaver,
    private val setTopicOrderUseCase: UpdateTopicOrderUseCase,
    private val getFeedFiltersUseCase: FilterLoader,
    private val getReportsWithInstancesUseCase: ReportListLoader2
) : ReportSharingViewModel(storageRepository, reportRepository, analytics, context) {

    // New instances start in AUTOMATED mode until a caller sets another value.
    private var createTopicMode = MutableLiveData(CreateTopicMode.AUTOMATED)

    private val briefsState = MutableLiveData<OperationResult>()
    private val contactsState2 = MutableLiveData<VisitedTopicsState>()


    private var editable = false

    // Typed as List, so it cannot be changed through this reference; assign a new list to change
    // it.
    private var topicDetails: List<TopicDetail> = ArrayList<TopicDetail>()

    // Starts at null. Setting any value, including null again, notifies observers.
    private val topicRefresh: MutableLiveData<Any?> = MutableLiveData<Any?>(null)


    private val selectedTopic = MutableLiveData<Topic?>()
    private val topicDetail = MutableLiveData<TopicDetail?>()

    private var subscription: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    private val keywordLive: MutableLiveData<String?> = MutableLiveData()
    // Read-only view of keywordLive; both names refer to the same object.
    private val keywordText: LiveData<String?> = keywordLive

    // Evaluated on first read, not at construction, so getUserSession(this) runs only once
    // something reads countdownTimer. The value is cached after that.
    private val countdownTimer: Lazy<Boolean> = lazy { getUserSession(this).isEnabled() }

    private var currentPosition = -1


    private val analyticsTracker = analytics
    private var isBriefsLoaded = MutableLiveData(false)
    private var isContactsLoaded = MutableLiveData(false)

    private val topicFilter = FilterItemSelected()
    private val filterState = MutableLiveData<UiState?>()

    private val greetingState = MutableLiveData<TopicGroupState>()
    private val briefsEvent = SingleLiveEvent<Result<Boolean>>(null)
    private val contactsEvent = SingleLiveEvent<app.util.Result<Boolean>>(null)
    private val contactsState = MutableLiveData<app.feed.LoadResult?>()
    private var allTopicsFilter = FilterItemSelected()
    private val topicsList = MutableLiveData<List<Topic>>()
    private var topicGroups: List<TopicGroup> = ArrayList<TopicGroup>()


    private val topicOrderState = MutableLiveData<TopicOrderState?>(null)
    private val detailState = MutableLiveData<TopicOrderState?>(null)

    private val groupFilteredOrders = MutableLiveData<TopicOrderState?>(null)
    private val deleteState = MutableLiveData<TopicOrderState?>(null)


    // Builds a new listing each time selectedTopic is set, even to the same topic again. The map
    // only runs while something observes it, and it runs once per value however many observers it
    // has. So the four switchMaps below all share one listing.
    private val newsFeedListing: LiveData<Listing<NewsFeed>> = Transformations.map(selectedTopic) { topic: Topic? ->
        this@TopicViewModel.topicListingFor(
            topic
        )
    }

    // switchMap drops its source from the previous listing before subscribing to the new one. Only
    // the newest topic's pages reach observers.
    private var newsFeedPagedList: LiveData<PagedList<NewsFeed>> = Transformations.switchMap(newsFeedListing) { listing: Listing<NewsFeed> ->
        this@TopicViewModel.pagedListOf(
            listing
        )
    }

    // Fed by initialLoadState of the current listing, so it follows the same listing as the paged
    // list above.
    private val feedTimeFilter: LiveData<ListState?> = Transformations.switchMap(newsFeedListing) { listing: Listing<NewsFeed> ->
        this@TopicViewModel.initialLoadState(
            listing
        )
    }

    // Tracks load-more progress of that same listing, separate from the initial-load state.
    private val feedCoverageFilter: LiveData<ListState?> = Transformations.switchMap(newsFeedListing) { listing: Listing<NewsFeed> ->
        this@TopicViewModel.loadMoreStateOf(
            listing
        )
    }

    // The total count is read from the listing, so it resets each time a new topic yields a new
    // listing.
    private val feedTitle: LiveData<String?> = Transformations.switchMap(newsFeedListing) { listing: Listing<NewsFeed> ->
        this@TopicViewModel.totalCountOf(
            listing
        )
    }

    // Rebuilt whenever topicsList gets a new value. The functions below accept a nullable listing,
    // so each must cope with null.
    private val allTopicsListing: LiveData<Listing<NewsFeed>> = Transformations.map(topicsList) { list: List<Topic> ->
        this@TopicViewModel.allTopicsListingFor(
            list
        )
    }

    private var allTopicsPagedList: LiveData<PagedList<NewsFeed>> = Transformations.switchMap(allTopicsListing) { listing: Listing<NewsFeed>? ->
        this@TopicViewModel.pagedListOrNull(
            listing
        )
    }

    private val allTopicsInitialLoadState: LiveData<ListState?> = Transformations.switchMap(allTopicsListing) { listing: Listing<NewsFeed>? ->
        this@TopicViewModel.initialLoadStateOrNull(
            listing
        )
    }

    private val allTopicsLoadMoreState: LiveData<ListState?> = Transformations.switchMap(allTopicsListing) { listing: Listing<NewsFeed>? ->
        this@TopicViewModel.loadMoreStateOrNull(
            listing
        )
    }

    private val allTopicsTotalItemCount: LiveData<String?> = Transformations.switchMap(allTopicsListing) { listing: Listing<NewsFeed>? ->
        this@TopicViewModel.totalCountOrNull(
            listing
        )
    }

    private val headlineLabel = MutableLiveData<String?>()

    // Each value set on headlineLabel, including null, is passed as the outlet query and produces
    // a fresh listing and paged list.
    private val mediaOutletListing: LiveData<MediaOutletsListing<MediaOutlet>> = Transformations.map(headlineLabel) { queryFilter: String? ->
        this@TopicViewModel.mediaOutletsListingFor(
            queryFilter
        )
    }

    private var mediaOutletPagedList: LiveData<PagedList<MediaOutlet>> = Transformations.switchMap(mediaOutletListing) { listing: MediaOutletsListing<MediaOutlet> ->
        this@TopicViewModel.mediaOutletsPagedListOf(
            listing
        )
    }

    private val mediaOutletNetworkState: LiveData<LoadState?> = Transformations.switchMap(mediaOutletListing) { listing: MediaOutletsListing<MediaOutlet> ->
        this@TopicViewModel.mediaOutletsLoadMoreState(
            listing
        )
    }

    private var mediaOutlets: List<MediaOutlet> = ArrayList<MediaOutlet>()


    private val contactSearchText = MutableLiveData<String?>()

    // Same pattern as the outlet search: each search string, or null, creates a new contacts
    // listing.
    private val contactListing: LiveData<ContactsListing<Contact>> = Transformations.map(contactSearchText) { queryFilter: String? ->
        this@TopicViewModel.contactsListingFor(
            queryFilter
        )
    }

    private var contactPagedList: LiveData<PagedList<Contact>> = Transformations.switchMap(contactListing) { listing: ContactsListing<Contact> ->
        this@TopicViewModel.contactsPagedList(
            listing
        )
    }

    private val contactNetworkState: LiveData<NetworkState?> = Transformations.switchMap(contactListing) { listing: ContactsListing<Contact> ->
        this@TopicViewModel.contactsLoadMoreState(
            listing
        )
    }

    private var contacts: List<Contact> = ArrayList<Contact>()

    private val contactFilterText = MutableLiveData<String?>()

    private val contactSearchText2 = MutableLiveData<String?>()


    private var isEmailNotificationsEnabled = MutableLiveData(false)

    private var deleteSuccess = MutableLiveData<Boolean>(false)

    private var dataLoading = MutableLiveData<Boolean>(false)


    private var createSuccess = MutableLiveData<Boolean>(false)


    private var commentatorMode = MutableLiveData<TopicUpdateState>(TopicUpdateState.NONE)


    private var mediaOutletsState = MutableLiveData<List<MediaOutlet>>()
    private var contactsData = MutableLiveData<List<Contact>>()

    private var isAutoSave = MutableLiveData<Boolean>(false)
    private var isTopicUpdating = MutableLiveData<Boolean>(false)
    private var contactsChanged = MutableLiveData<Boolean>(false)
    private var isGroupRenaming = MutableLiveData<Boolean>(false)
    private val topicVisibility = MutableLiveData<TopicVisibility>(TopicVisibility.PRIVATE)



    // A StateFlow ignores a value equal to the current one. Setting false while already false
    // emits nothing.
    private val isSubmitting = MutableStateFlow<Boolean>(false)

    private val createTopic = MutableLiveData<CreateTopic>(CreateTopic())
    private val isNameValid = MutableLiveData(false)

    private val isFirstLoad = MutableLiveData<Boolean?>(true)
    // Read once at construction. It is null when the store holds no createTopic or that object has
    // no keyword.
    private val keywordUpdates = MutableLiveData<String?>(storageRepository.createTopic?.keyword)

    private val briefHeader = MutableLiveData<BriefScope?>(BriefScope.ALL_BRIEFS)

    private val isBusy = MutableLiveData(false)

    private var navigationStack = ArrayList<FilterListAdapter.FilterItem>()

    // The Timer starts its named thread as soon as it is constructed. Being non-daemon, that
    // thread lives until cancel() is called on the timer.
    private val debounceTimer: Timer = Timer("delay", false)

    private val feedState = MutableLiveData<TopicListState>()
    private val pendingEvent = MutableLiveData<TopicState>()

    private val notificationState = MutableLiveData<NotificationSettingsState>()

    private val notificationSettingsState = MutableLiveData<NotificationSettings>()

    private val contactSearchState = MutableLiveData<NotificationEvent>()

    // Runs after every property initializer above because it comes after them in the class body.
    // Each instance starts with its own empty lists and holders.
    init {
        pushNotifications = ArrayList()
        originalPushNotifications = ArrayList()
        notificationSettings = TopicNotificationSettings(TopicNotificationSettings.Filters())
        cancelEnabled = MutableLiveData(false)
        followEnabled = MutableLiveData(false)
        isEmailEnabled = MutableLiveData(false)
        // Starts at ScreenState.Initial, so an observer gets that value as soon as it subscribes.
        navigationEvent = MutableLiveData(ScreenState.Initial)
        emailNotifications = MutableLiveData(null)
        loadingState2 = MutableLiveData()
        dateLabel = MutableLiveData()
        errorMessage = MutableLiveData()
        sentimentChangeText = MutableLiveData()
        errorState = MutableLiveData()
        percentChange = MutableLiveData()
        topicCount = MutableLiveData()
        closeEvent = MutableLiveData()
        // Both names point to one LiveData object. A value set through closeEvent is seen by
        // observers of closeEventLive.
        closeEventLive = closeEvent
        // Starts holding Event(true), so observers of shareEvent, the same object, receive it at
        // once on subscribing.
        deleteState2 = MutableLiveData(Event(true))
        shareEvent = deleteState2
        copyLinkEvent = MutableLiveData()
        // Alias of the same object, as with the other pairs below; assigning a new holder to one
        // name would split them.
        copyLinkValue = copyLinkEvent
        navigationData = MutableLiveData()
        groupNameState = navigationData
        filterModeState = MutableLiveData(null)
        selectedContacts = ArrayList()
        createTopicResult = MutableLiveData()
        createTopicResultLive = createTopicResult
        contactsVisible = MutableLiveData()
        deleteResult = contactsVisible
        deleteTopicLive = MutableLiveData()
        deleteResult2 = deleteTopicLive
        contactsHint = MutableLiveData()
        contactsVisibleData = contactsHint
        refreshEvent = MutableLiveData()
        refreshValue = refreshEvent
    }


}
