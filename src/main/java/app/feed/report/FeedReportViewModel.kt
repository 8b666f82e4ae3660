/*
 * Holds the state shared by the feed, search, topics and report screens, and runs their actions:
 * emailing feedback and issue reports, exporting a report and mailing it to the user, logging
 * compliance events, adding items to topics and checking report access. Screens write through the
 * post and set methods and observe the LiveData. Each request is an Rx stream added to disposables
 * and observed on schedulers.mainThread(). Its outcome is posted to exportReportState,
 * feedActionEvent or access. Sort selections are kept in LiveData and also in the session store,
 * where getFeedSortSelection and getSearchSortSelection read them back. Alias properties near the
 * end expose the same objects under other names, so writing through either name changes one value.
 */
package app.feed.report

import android.view.MenuItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.FeedRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.error.AccessDeniedException
import export.state.ExportReportState
import app.factory.ReportEmailSender
import app.factory.ReportExporter
import app.feed4.FeedTileLoader
import app.newsfeed3.ComplianceLogger
import androidx.paging.PagedList
import app.player.ShareAction
import app.report3.ReportSharingViewModel
import app.startup2.FeedSubscriptionSync
import app.topic.AddMediaItemToTopicUseCase
import app.topic.RenameGroupUseCase
import app.topic.TopicsUseCase
import app.util.ContextHolder
import app.util.Event
import app.util.SingleLiveEvent
import app.util.applySingleSchedulers
import app.util.nowMillis
import app.util.subscribeSingle
import app.util.toHtmlLineBreaks
import app.util.buildAccountInfo
import app.util.buildNewsFeedDetails
import app.util.trackReportEvent
import app.util.zip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.request.AddMediaItemToTopicRequest
import com.dalvitor.mediaportal.data.network.models.request.Compliance
import com.dalvitor.mediaportal.domain.models.ExportDetails
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.SourceSystem
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import timber.log.Timber
import javax.inject.Inject

/**
 * Dependencies arrive by injection. The only view object this class holds is the menu item handed
 * to sendIssueReport.
 */
class FeedReportViewModel @Inject constructor(
    private val analytics: AnalyticsTracker,
    private val storageRepository: UserSessionStore,
    private val reportRepository: ReportLocalRepository,
    private val feedIdsRepositories: FeedRepository,
    private val exportEmailUseCase: ReportExporter,
    private val sendEmailUseCase: ReportEmailSender,
    private val getTopicsUseCase: TopicsUseCase,
    private val getUserFeedsUseCase: FeedTileLoader,
    private val addMediaItemToTopicUseCase: AddMediaItemToTopicUseCase,
    private val logMediaItemComplianceUseCase: ComplianceLogger,
    private val turnOffFeedsNotificationUseCase: FeedSubscriptionSync,
    private val renameGroupUseCase: RenameGroupUseCase,
    private val resourcesManager: ContextHolder
) : BaseViewModel() {
//<editor-fold desc="LiveData">

    val pendingQuery = MutableLiveData<String>()

    val messageEvent = SingleLiveEvent<String>()

    /**
     * Posted by onAccessChanged, resetAccess and checkAccess, and null until one of them runs.
     * Those methods use postValue, so the new value reaches observers later on the main thread.
     */
    val access = MutableLiveData<Boolean>()

    val toolbarState = MutableLiveData(true)
    val visibilityState = MutableLiveData(true)
    val searchVisibility = MutableLiveData(false)
    val tabMenuVisibility = MutableLiveData(true)
    val addTo: MutableLiveData<Boolean> = MutableLiveData(true)
    val refreshTo: MutableLiveData<Boolean> = MutableLiveData(true)
    val tabSearchVisibility: MutableLiveData<StatedAppBarLayout.SearchValidation> =
        MutableLiveData(StatedAppBarLayout.SearchValidation.VALID)

    private val feedTilePosition = MutableLiveData<Int>()
    /**
     * Starts as an empty list but may be set to null; currentFeedTile reads it when the position
     * changes.
     */
    var feeds: List<FeedTile>? = emptyList()

    /**
     * Keyed by string and handed out unchanged as topicsByGroup, so edits through either name
     * affect the same map.
     */
    val topicsLayoutData: MutableMap<String, List<Topic>> = mutableMapOf()

    /**
     * A PagedList can hold null placeholders for pages not yet loaded; allNewsFeeds drops them,
     * and updateFeedSavedState skips them.
     */
    var newsFeeds: PagedList<NewsFeed>? = null
    /**
     * Reads feeds at the moment the position changes. A null feeds gives null, and an index
     * outside the list makes get throw, so feeds must be filled before a position is set.
     */
    val currentFeedTile = Transformations.map(feedTilePosition) { feeds?.get(it) }
    val selectedNewsFeed = MutableLiveData<NewsFeed>()

    val emptyState = MutableLiveData(false)
    val progressState = MutableLiveData(false)
    val errorState = MutableLiveData(false)
    val feedState = MutableLiveData<FeedState>(FeedState.INITIAL)

    val isFetchingFinished = MutableLiveData(false)
    /**
     * Written only through setReloadRequired and read through isReloadRequired.
     */
    var reloadTriggerFeed = false

    val appBarState =
        MutableLiveData<StatedAppBarLayout.SelectionAction>(StatedAppBarLayout.SelectionAction.INITIAL)
    val tabReportSate =
        MutableLiveData<SavedReportFragment.DeleteStatus>(SavedReportFragment.DeleteStatus.INITIAL)
    val tabReportAction =
        MutableLiveData<SavedReportFragment.SendStatus>(SavedReportFragment.SendStatus.INITIAL)
    val searchFilterTo = MutableLiveData<FilterItemSelected>(FilterItemSelected())
    val searchFilerDefaultTo = MutableLiveData<FilterItemSelected>(FilterItemSelected())
    val currentFilterTo = MutableLiveData<FilterItemSelected>(FilterItemSelected())

    /**
     * keep track of the sort option selected for the feed
     */
    val sortOption = MutableLiveData<SortSelection>(SortSelection())

    /**
     * the sort type selected
     */
    val sortType: MutableLiveData<SortOption> = MutableLiveData(SortOption.DATE)

    /**
     * starts with the default order of the selected sort type
     */
    val sortOrder = MutableLiveData<SortOption.SortOrder>(sortType.value?.getDefault())

    /**
     * keep track of the sort option for topic feeds
     */
    val topicFeedSortOption = MutableLiveData<SortSelection>(SortSelection())

    /**
     * Backs four alias getters below, so the search and export sort lists edit this single object.
     */
    val searchSortOption = MutableLiveData<SortSelection>(SortSelection())

    /**
     * The selection each sort list edits: the search's and the export's (which seeds searchSortOption
     * before it opens the sort dialog) share searchSortOption; a feed's is sortOption.
     */
    val sortConfiguration get() = searchSortOption
    val searchSortSelection get() = searchSortOption
    val exportSortConfiguration get() = searchSortOption
    val exportSortSelection get() = searchSortOption
    val feedSortConfiguration get() = sortOption
    val feedSortSelection get() = sortOption
    /**
     * selectedSort and sortingAscend return sortType and sortOrder themselves, so setting a value
     * through them changes the originals.
     */
    val selectedSort get() = sortType
    val sortingAscend get() = sortOrder
    val selectedSortOrder: LiveData<SortOption.SortOrder> get() = sortOrder
    //</editor-fold>

//<editor-fold desc="LiveEvent">

    private val _feedFilterReselected = MutableLiveData<Event<FilterItemSelected>>()
    /**
     * Written only by postFeedFilter; filterApplied maps it and copies each filter into
     * currentFilterTo.
     */
    val feedFilterReselected: LiveData<Event<FilterItemSelected>> = _feedFilterReselected

    private val _feedFilterBeforeTopics = MutableLiveData<Event<FilterItemSelected>>()
    val feedFilterBeforeTopics: LiveData<Event<FilterItemSelected>> = _feedFilterBeforeTopics

    private val _feedFilterBeforeSearch = MutableLiveData<Event<FilterItemSelected>>()
    val feedFilterBeforeSearch: LiveData<Event<FilterItemSelected>> = _feedFilterBeforeSearch

    /**
     * Set only by markFeedRefreshed, and once true it stays true for the life of the view model.
     */
    var feedReloaded: Boolean = false
        private set

    /**
     * Taken once at construction from DATE's default, so later changes to sortType do not alter
     * it.
     */
    private val defaultSortOrder: SortOption.SortOrder? = sortType.value?.getDefault()

    fun switchToTopics() {
        // postValue lets this be called from any thread; observers get TOPICS_SWITCH on the main
        // thread.
        feedState.postValue(FeedState.TOPICS_SWITCH)
    }
//</editor-fold>

    /** The feed items loaded so far (the item details apply a changed sentiment to them). */
    val allNewsFeeds: List<NewsFeed> get() = newsFeeds?.filterNotNull().orEmpty()

    /**
     * Feeds isSelecting: while it is true, isSelecting reports false.
     */
    private val isPagingLoading = MutableLiveData(false)

    val isPagingLoadingResult: LiveData<Boolean> = isPagingLoading

    /**
     * Set to "Reports", "Search" or "Topics" by the three open tab methods; it stays empty until
     * one of them runs.
     */
    var currentTab: String = ""

    private val setQueryLiveData = MutableLiveData(false)
    val setQueryLiveDataResult: LiveData<Boolean> = setQueryLiveData

    private val _feedActionEvent = MutableLiveData<ShareAction>()
    val feedActionEvent: LiveData<ShareAction> = _feedActionEvent

    private val _exportReportState = MutableLiveData<ExportReportState>()
    val exportReportState: LiveData<ExportReportState> = _exportReportState

    /**
     * Replaced by exportReport before its requests start, so it holds the latest arguments even
     * when the export fails.
     */
    var exportDetails: ExportDetails = ExportDetails()

    private val _searchTextEvent = MutableLiveData<String>()
    val searchTextEventResult: LiveData<String> = _searchTextEvent

    var sharedLocations: ArrayList<Location> = arrayListOf()

    var sharedSentiments: ArrayList<Sentiment> = arrayListOf()

    private val _isSelecting = MutableLiveData<Boolean>(true)

    // not selecting while the second source is set
    val isSelecting = zip(_isSelecting, isPagingLoadingResult) { selecting, feedTileActionMode ->
        if (feedTileActionMode) {
            // Example: with postSelectionMode(true) and postPageLoading(true) the lambda gives
            // false; with paging false it passes true through.
            false
        } else selecting
    }

    /**
     * Read once from the stored permissions on first access. Permission changes after that are not
     * seen by this instance, and the same holds for the two lazy values below.
     */
    val showSentiments: Boolean by lazy {
        storageRepository.getUserPermissions().showSentiments
    }

    val readOnlySentiments: Boolean by lazy {
        storageRepository.getUserPermissions().readOnlySentiments
    }

    /**
     * Falls back to the stored custom value "email" when there is no profile or the profile's
     * email is null.
     */
    val userEmail: String by lazy {
        storageRepository.getUserProfile()?.email ?: storageRepository.getCustomValue("email")
    }

    /**
     * Shared by all three senders, and called only on a successful send.
     */
    private fun trackSendSuccess() {
        analytics.trackAction(
            "Send - report email", EventParams().trackReportEvent("Send success")
        )
    }

    /**
     * Does nothing at all, not even post a state, when no user profile is stored. Otherwise it
     * goes Reset, then Dismissed or Failed.
     */
    fun sendFeedback(feedback: String) {
        val userProfile = storageRepository.getUserProfile()
        if (userProfile != null) {
            // Clears any earlier outcome before the new request starts.
            _exportReportState.postValue(ExportReportState.Reset)
            // The body is the feedback with its line breaks turned to HTML, followed by the
            // account details.
            disposables.add(sendEmailUseCase.sendReportEmail(
                body = feedback.toHtmlLineBreaks() + buildAccountInfo(userProfile),
                title = "App Feedback",
                sendTo = "feedback@company.example").observeOn(schedulers.mainThread())
                .subscribe({
                    trackSendSuccess()
                    _exportReportState.postValue(ExportReportState.Dismissed)
                },
                {
                    // The text stays in the editor, so the user can retry without retyping it.
                    _exportReportState.postValue(ExportReportState.Failed)
                    Timber.d(it)
                }))
        }
    }

    /**
     * Only items from SourceSystem.ANZ depend on the showMediaStream permission; every other
     * source returns true.
     */
    fun isMediaStreamVisible(newsFeed: NewsFeed): Boolean {
        return if (newsFeed.sourceSystem == SourceSystem.ANZ) storageRepository.getUserPermissions().showMediaStream else true
    }

    /**
     * Kept across calls, so a later sendIssueReport without an item reuses the last item given.
     */
    var menuItem: MenuItem? = null
        private set

    /**
     * State goes Sending, then Completed or Failed. The menu item shows a progress view while the
     * request runs.
     */
    fun sendIssueReport(feedback: String, newsFeed: NewsFeed, item: MenuItem? = null) {
        if (item != null) {
            menuItem = item
        }
        val userProfile = storageRepository.getUserProfile()
        menuItem?.setActionView(R.layout.layout_progressbar)
        if (userProfile != null) {
            // Two recipients joined by a comma, the account team's address first and the user's
            // own second.
            val accountTeam = "${userProfile.accountTeamEmail},${userProfile.email}"
            _exportReportState.postValue(ExportReportState.Sending)
            // The body adds the item's details between the feedback text and the account details.
            disposables.add(sendEmailUseCase.sendReportEmail(
                body = feedback.toHtmlLineBreaks() + buildNewsFeedDetails(newsFeed) + buildAccountInfo(userProfile),
                title = "Mediaportal - notification of issue with content",
                sendTo = accountTeam).observeOn(schedulers.mainThread())
                .subscribe(
                    {
                        trackSendSuccess()
                        menuItem?.setActionView(null)
                        // Disabled after success so the same report is not sent twice from that
                        // item. On failure only the progress view is removed, and the item stays
                        // usable.
                        menuItem?.setEnabled(false)
                        _exportReportState.postValue(ExportReportState.Completed)
                    }, {
                menuItem?.setActionView(null)
                _exportReportState.postValue(ExportReportState.Failed)
                Timber.d(it)
            }))
        }
    }

    /**
     * Runs two chained steps: the exporter builds the report, and its result is mailed to the
     * user's own address with the title as subject. Sent is posted only after both steps succeed;
     * a failure in either step posts Failed.
     */
    fun exportReport(
        prospectIds: String,
        title: String,
        summary: String,
        sortByType: String,
        sortOrder: String,
        groupTitle: String,
    ) {

        val userProfile = storageRepository.getUserProfile()
        if (userProfile != null) {
            _exportReportState.postValue(ExportReportState.Sending)
            // ExportDetails takes sortOrder before sortByType, the reverse of the exporter call
            // below; keep each order when changing either call.
            exportDetails = ExportDetails(
                prospectIds,
                title,
                summary,
                sortOrder,
                sortByType,
                groupTitle
            )

            disposables.add(exportEmailUseCase.exportReport(
                prospectIds,
                title,
                summary,
                sortByType,
                sortOrder,
                groupTitle
            ).observeOn(schedulers.mainThread())
                .subscribe(
                    { exportedReport ->
                        disposables.add(sendEmailUseCase.sendReportEmail(
                            exportedReport,
                            title,
                            userProfile.email
                        ).observeOn(schedulers.mainThread())
                            .subscribe({
                                trackSendSuccess()
                                _exportReportState.postValue(ExportReportState.Sent)
                            }, {
                                _exportReportState.postValue(ExportReportState.Failed)
                                Timber.d(it)
                            }))
                    }, {
                _exportReportState.postValue(ExportReportState.Failed)
                Timber.d(it)
            }))

        }
    }

    /**
     * True is posted at once. False is never posted here; instead checkAccess recomputes the value
     * from the report count.
     */
    fun onAccessChanged(shouldUpdate: Boolean) {
        if (shouldUpdate) {
            access.postValue(shouldUpdate)
        } else {
            checkAccess()
        }
    }

    /**
     * Logs only when resolveComplianceCode finds a code for this media type and action and
     * hasAcceptedTerms() is false. The result and any error are ignored.
     */
    fun sendComplianceLog(newsFeed: NewsFeed, action: ComplianceAction) {
        val complianceCode = resolveComplianceCode(newsFeed.mediaType, action)
        if (complianceCode.isNotEmpty() && !storageRepository.hasAcceptedTerms()) {
            val mediaItemId = newsFeed.mediaItemId
            val prospectId = newsFeed.prospectId
            // userId is null when no profile is stored.
            val userId = storageRepository.getUserProfile()?.userID?.toLong()
            val params = Compliance(
                mediaItemId = mediaItemId,
                prospectId = prospectId,
                eventType = complianceCode,
                userId = userId
            )
            val param: List<Compliance> = listOf(params)

            disposables.add(
                logMediaItemComplianceUseCase.logCompliance(param)
                    .observeOn(schedulers.mainThread())
                    .subscribe(
                        { },
                        { })
            )
        }
    }

    /**
     * Example: PLAY with ID_MEDIA_TV gives "PLAY_VIDEO", while PLAY with ID_MEDIA_ONLINE_NEWS
     * gives "", so sendComplianceLog sends nothing. Every action branch returns.
     */
    private fun resolveComplianceCode(mediaType: MediaType, action: ComplianceAction) :String {
        when (action) {
            ComplianceAction.PLAY -> {
                return when (mediaType) {
                    MediaType.ID_MEDIA_TV, MediaType.ID_MEDIA_CONFERENCE -> "PLAY_VIDEO"
                    MediaType.ID_MEDIA_AM_RADIO, MediaType.ID_MEDIA_FM_RADIO -> "PLAY_AUDIO"
                    else -> ""
                }
            }
            ComplianceAction.VIEW -> {
                return when (mediaType) {
                    MediaType.ID_MEDIA_AM_RADIO, MediaType.ID_MEDIA_FM_RADIO -> "VIEW_VTT_AUDIO"
                    MediaType.ID_MEDIA_TV, MediaType.ID_MEDIA_CONFERENCE -> "VIEW_VTT_VIDEO"
                    MediaType.ID_MEDIA_ONLINE_NEWS -> "VIEW_ONLINE"
                    MediaType.ID_MEDIA_NEWSPAPER,MediaType.ID_MEDIA_MAGAZINE -> "VIEW_PRINT"
                    else -> ""
                }
            }
            ComplianceAction.SHARE -> {
                return when (mediaType) {
                    MediaType.ID_MEDIA_AM_RADIO, MediaType.ID_MEDIA_FM_RADIO -> "SHARE_AUDIO"
                    MediaType.ID_MEDIA_TV, MediaType.ID_MEDIA_CONFERENCE -> "SHARE_VIDEO"
                    MediaType.ID_MEDIA_ONLINE_NEWS -> "SHARE_ONLINE"
                    MediaType.ID_MEDIA_NEWSPAPER,MediaType.ID_MEDIA_MAGAZINE -> "SHARE_PRINT"
                    else -> ""
                }
            }
        }
    }

    /**
     * The user action whose code resolveComplianceCode looks up for a media type.
     */
    enum class ComplianceAction {
        VIEW,
        PLAY,
        SHARE
    }

    /**
     * Sets the LiveData synchronously, so it must run on the main thread, and stores the choice so
     * getFeedSortSelection returns it later.
     */
    fun updateSortOption(sortSelection: SortSelection) {
        sortOption.value = sortSelection
        storageRepository.setSortOption(sortSelection)
    }

    /**
     * @param sortSelection the user selection of search
     */
    fun applySearchSort(sortSelection: SortSelection) {
        // Only stores the choice; searchSortOption is not changed here.
        storageRepository.setSelectedSortOption(sortSelection)
    }

    fun getFeedSortSelection(): SortSelection {
        // A new default SortSelection is returned when none is stored.
        return storageRepository.getSortOption() ?: SortSelection()
    }

    fun getSearchSortSelection(): SortSelection {
        return storageRepository.getSelectedSortOption() ?: SortSelection()
    }

    /**
     * This and the other setters that assign value work synchronously and need the main thread;
     * postExportState uses postValue instead.
     */
    fun postSelectionMode(isSelecting: Boolean) {
        _isSelecting.value = isSelecting
    }

    fun postFeedAction(shareAction: ShareAction) {
        _feedActionEvent.value = shareAction
    }

    fun postExportState(exportReportState: ExportReportState) {
        _exportReportState.postValue(exportReportState)
    }

    /**
     * Reads value directly, so a state posted just before may not show yet.
     */
    fun currentExportState(): ExportReportState? {
        return _exportReportState.value
    }

    fun postFeedFilter(filterItemSelected: FilterItemSelected) {
        // Wrapped in a new Event on each call; filterApplied reads it with peekContent.
        _feedFilterReselected.value = Event(filterItemSelected)
    }

    fun postCurrentFilter(currentFilter: FilterItemSelected) {
        currentFilterTo.value = currentFilter
    }

    fun currentFilterValue(): FilterItemSelected {
        // A new default FilterItemSelected is returned when nothing has been posted; the two value
        // getters below do the same.
        return currentFilterTo.value ?: FilterItemSelected()
    }

    fun postDefaultFeedFilter(defaultFilter: FilterItemSelected) {
        searchFilerDefaultTo.value = defaultFilter
    }

    fun defaultFilterValue(): FilterItemSelected {
        return searchFilerDefaultTo.value ?: FilterItemSelected()
    }

    fun postFeedFilterSelection(filterSelection: FilterItemSelected) {
        searchFilterTo.value = filterSelection
    }

    fun searchFilterValue(): FilterItemSelected {
        return searchFilterTo.value ?: FilterItemSelected()
    }

    fun postTopicFeedFilter(topicFeedFilter: FilterItemSelected) {
        // Sets filterAll on the caller's own object before posting it, so the caller sees the
        // change too; postSearchFilter does the same.
        topicFeedFilter.filterAll = true
        _feedFilterBeforeTopics.value = Event(topicFeedFilter)
    }

    fun postSearchFilter(searchFilter: FilterItemSelected) {
        searchFilter.filterAll = true
        _feedFilterBeforeSearch.value = Event(searchFilter)
    }

    fun postPendingQuery(query: String?) {
        // A null query is ignored and the previous pending query stays.
        query?.let {
            pendingQuery.value = it
        }
    }

    fun postQueryReady(isQuerySetDone: Boolean) {
        setQueryLiveData.value = isQuerySetDone
    }

    fun postPageLoading(isRefreshing: Boolean) {
        isPagingLoading.value = isRefreshing
    }

    fun markFeedRefreshed(isReloaded: Boolean) {
        // Example: markFeedRefreshed(true) followed by markFeedRefreshed(false) leaves
        // feedReloaded true.
        if (!feedReloaded) {
            this.feedReloaded = isReloaded
        }
    }

    fun openReportsTab() {
        // Records the tab for currentTab and tracks the tap; the two methods below do the same for
        // Search and Topics.
        currentTab = "Reports"
        analytics.trackAction(
            "Tap - Reports", EventParams().withScreenName("Reports")
        )
    }

    fun openSearchTab() {
        currentTab = "Search"
        analytics.trackAction(
            "Tap on Search", EventParams().withScreenName("Search")
        )
    }

    fun openTopicsTab() {
        currentTab = "Topics"
        analytics.trackAction(
            "Tap - Topics", EventParams().withScreenName("Topics")
        )
    }

    fun updateFeedSavedState(position: Int, state: ReportSharingViewModel.SaveState) {
        // A null placeholder or a null list leaves everything unchanged, while a position outside
        // the list makes get throw. isDatabaseSaved becomes true only for SAVED.
        val feed = newsFeeds?.get(position)
        feed?.isDatabaseSaved = state == ReportSharingViewModel.SaveState.SAVED
    }

    fun clearExportState() {
        // Clears synchronously; a postValue queued earlier can still arrive after this.
        _exportReportState.value = null
    }

    fun resetAccess() {
        // Stores the current time as the last sync time, so the next checkAccess compares against
        // it, and posts false.
        storageRepository.setLastSyncTime(nowMillis())
        access.postValue(false)
    }

    /**
     * Posts Cleared first. Then it asks for the items to be added to the selected topics and posts
     * SelectionSaved or Failure.
     */
    fun assignTopics(selectedTopic: List<Topic>, userTopicList: List<Topic>, feedsList: List<NewsFeed>) {
        _feedActionEvent.postValue(ShareAction.Cleared)
        val mediaItemData = feedsList.map {
            // The first flag is always false, and each item's ids are converted with toLong.
            AddMediaItemToTopicRequest.MediaItemData(false, it.mediaItemId.toLong(), it.prospectId.toLong())

        }
        var selectedIds = ""
        selectedTopic.forEach {
            // Each id gets a trailing comma: topics 3 and 7 give "3,7,", and an empty list gives
            // "".
            selectedIds += "${it.topicId},"
        }
        var userListIds = ""
        userTopicList.forEach {
            userListIds += "${it.topicId},"
        }
        val params = AddMediaItemToTopicRequest(
            mediaItems = mediaItemData,
            targetTopicIds = selectedIds,
            topicIds = userListIds
        )
        disposables.add(addMediaItemToTopicUseCase.addMediaItemToTopic(params).observeOn(schedulers.mainThread())
            .subscribe(
                {
                    _feedActionEvent.value = ShareAction.SelectionSaved(selectedTopic, feedsList)
                },
                {

                    _feedActionEvent.value = ShareAction.Failure(it as Exception)
                }))
    }


    /**
     * A stored last sync time of 0 grants access when at least one report exists; otherwise the
     * count is compared with the stored time. AccessDeniedException resets the time to 0 and posts
     * false; other errors post nothing.
     */
    fun checkAccess() {
        disposables.add(reportRepository.getReportCount().applySingleSchedulers(schedulers)
            .subscribeSingle({ reportCount ->
                if (storageRepository.getLastSyncTime() == 0L) {
                    access.postValue(reportCount > 0)
                } else {
                    access.postValue(reportCount >= storageRepository.getLastSyncTime())
                }
            }, {
                if (it is AccessDeniedException) {
                    storageRepository.setLastSyncTime(0L)
                    access.postValue(false)
                }
            }))
    }

    /**
     * INITIAL is feedState's starting value; switchToTopics posts TOPICS_SWITCH.
     */
    enum class FeedState {
        INITIAL,
        FEED_EXIST,
        FEED_NOT_EXIST,
        TOPICS_SWITCH,
    }

//<editor-fold desc="The screens' names for the values above">

    /**
     * Emits the filter that the all-filters screen applied to a feed list (postFeedFilter); it
     * becomes the current filter, which the list then reads.
     */
    val filterApplied: LiveData<FilterItemSelected> = Transformations.map(feedFilterReselected) { event ->
        event.peekContent().also { currentFilterTo.value = it }
    }

    /**
     * The filter of the topic feed list on screen, handed to the all-filters screen.
     */
    val filterState: FilterItemSelected
        get() = currentFilterValue()

    /**
     * Same as postCurrentFilter.
     */
    fun setFeedFilter(filter: FilterItemSelected) = postCurrentFilter(filter)

    /**
     * A refresh asked for while a feed list is away: the list moves it to refreshRequested when
     * it resumes and then refreshes once.
     */
    val pendingRefresh = MutableLiveData(false)
    /**
     * Set by the feed list when a pending refresh moves here on resume.
     */
    val refreshRequested = MutableLiveData(false)
    /**
     * pendingFeedUpdate and feedUpdateRequested hand out the two objects above, not copies.
     */
    val pendingFeedUpdate: MutableLiveData<Boolean>
        get() = pendingRefresh
    val feedUpdateRequested: MutableLiveData<Boolean>
        get() = refreshRequested

    /**
     * Whether items shared from a list get their links: isMediaStreamVisible.
     */
    fun isSaved(newsFeed: NewsFeed): Boolean = isMediaStreamVisible(newsFeed)

    /**
     * Saving or unsaving items of a list changes the saved state behind the access check.
     */
    fun setFeedsSaved(saved: Boolean) = onAccessChanged(saved)

    fun addFeedsToTopics(topics: List<Topic>, userTopics: List<Topic>, feeds: List<NewsFeed>) =
        assignTopics(topics, userTopics, feeds)

    /**
     * Same as postPendingQuery, so a null query is ignored.
     */
    fun setSearchQuery(query: String?) = postPendingQuery(query)

    /**
     * A read-only view of topicFeedSortOption; topicSortOption below gives the writable one.
     */
    val sortState: LiveData<SortSelection>
        get() = topicFeedSortOption
    val topicSortOption: MutableLiveData<SortSelection>
        get() = topicFeedSortOption

    /**
     * The same map as topicsLayoutData, typed read-only.
     */
    val topicsByGroup: Map<String, List<Topic>>
        get() = topicsLayoutData

    val exportStateLive: LiveData<ExportReportState>
        get() = exportReportState

    val showSentiments2: Boolean
        get() = showSentiments

    /**
     * True while a feed list is in its selection (page loading) mode.
     */
    val pageLoadingValue: Boolean
        get() = isPagingLoading.value == true

    /**
     * The item details keep their full-screen player state here: a reload of the list is due
     * once it ends.
     */
    fun setReloadRequired(required: Boolean) {
        // Only stored here; a list reads it back through isReloadRequired.
        reloadTriggerFeed = required
    }

    fun isReloadRequired(): Boolean = reloadTriggerFeed

    /**
     * Items shown in the item details are marked here when their state changes.
     */
    val emptyStateVisible: MutableLiveData<Boolean>
        get() = emptyState
    /**
     * Recomputed on each read from newsFeeds, without null placeholders.
     */
    val loadedNewsFeeds: List<NewsFeed>
        get() = allNewsFeeds
//</editor-fold>
}
