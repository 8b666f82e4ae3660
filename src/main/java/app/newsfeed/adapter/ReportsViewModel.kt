/*
 * Every request is an Rx chain from one injected loader or service, observed on the main thread
 * and added to disposables, and its result lands in a LiveData the screens watch. Loaded reports
 * are cached and shown through the title filter. Opening a report (setCurrentReport or
 * setNewReport) loads its data and settings, which the item list, item removal and the edit screen
 * then read. Outputs are made by createOutput, which creates a report output and waits for the
 * poller's last status. downloadReport then enqueues the file with DownloadManager and records its
 * format by download id, and onDownloadStatusIntent routes the finished file to the HTML preview
 * or the PDF path.
 */
package app.newsfeed.adapter

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.factory.CustomLinkLoader
import app.factory.ReportCreator
import app.factory.ReportDataFetcher
import app.factory.ReportDataLoader
import app.factory.ReportDataSaver
import app.factory.ReportDataWithSettingsLoader
import app.factory.ReportDeleter
import app.factory.ReportKeyLoader
import app.factory.ReportListLoader
import app.factory.ReportSaver
import app.factory.ReportStatusPoller
import app.factory.ReportSyncService
import app.factory.ReportTemplateLoader
import app.factory.ReportTemplateLoader2
import app.factory.ReportsSubmitter
import app.feed.ReportResult
import app.feed3.ListState
import app.mapper.MediaItemFeedMapper
import app.report.CustomLinkState
import app.report.ExportState
import app.report.TextState
import app.report.UiMessage
import app.report2.ReportState
import app.util.Event
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.CreateReportFormat
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.ReportData
import com.dalvitor.mediaportal.domain.models.ReportSettings
import com.dalvitor.mediaportal.domain.models.ReportStatus
import com.dalvitor.mediaportal.domain.models.ReportTemplate
import io.reactivex.Completable
import io.reactivex.Single
import reportcreation.ReportCreateState
import java.io.File
import javax.inject.Inject

/**
 * The reports of the signed-in user and the report being worked on, shared by the report screens of the
 * main activity: list and search, create, details with its items, edit, HTML preview, PDF export and
 * download, custom links, and adding feed items to reports.
 */
class ReportsViewModel @Inject constructor(
    private val context: Context,
    private val userSessionStore: UserSessionStore,
    private val downloadManager: DownloadManager,
    private val mediaItemFeedMapper: MediaItemFeedMapper,
    private val reportListLoader: ReportListLoader,
    private val reportSyncService: ReportSyncService,
    private val reportTemplateLoader2: ReportTemplateLoader2,
    private val reportTemplateLoader: ReportTemplateLoader,
    private val reportDataWithSettingsLoader: ReportDataWithSettingsLoader,
    private val reportDataLoader: ReportDataLoader,
    private val reportDataSaver: ReportDataSaver,
    private val reportDataFetcher: ReportDataFetcher,
    private val reportSaver: ReportSaver,
    private val reportDeleter: ReportDeleter,
    private val customLinkLoader: CustomLinkLoader,
    private val reportKeyLoader: ReportKeyLoader,
    private val reportCreator: ReportCreator,
    private val reportStatusPoller: ReportStatusPoller,
    private val reportsSubmitter: ReportsSubmitter,
) : BaseViewModel() {

    /**
     * Built once from the session store and called anew by each matching ...Value method.
     */
    private val isPremiumUser = ShowSentimentsCheck(userSessionStore)
    private val isAdminUser = ReadOnlySentimentsCheck(userSessionStore)
    private val isTrialUser = SentimentsAllowedCheck(userSessionStore)

    /** list */
    private var reports: List<NewReport> = emptyList()
    /**
     * Survives reloads, because showReports applies it to every list that loadReports brings in.
     */
    private var titleFilter: String? = null
    private var templates: List<ReportTemplate> = emptyList()
    private val mutableReportListState = MutableLiveData<ReportsResult>(ReportsResult.ReportsIdle)
    val reportListState: LiveData<ReportsResult> get() = mutableReportListState
    private val mutableReportsUiState = MutableLiveData<ReportsUiState>()
    val reportsUiState: LiveData<ReportsUiState> get() = mutableReportsUiState
    private val mutableNewsFeedSelectionState = MutableLiveData(false)
    val newsFeedSelectionState: LiveData<Boolean> get() = mutableNewsFeedSelectionState
    private val mutableReportTemplatesState = MutableLiveData<ReportTemplatesResult>(ReportTemplatesResult.TemplatesIdle)
    val reportTemplatesState: LiveData<ReportTemplatesResult> get() = mutableReportTemplatesState
    /**
     * Starts with shouldReload set; each load below replaces the whole state with a newly built
     * one.
     */
    private val addToReportsUiState = MutableLiveData(AddToReportsBottomSheetUiState(shouldReload = true))

    /** details */
    var currentReport: NewReport? = null
        /**
         * Only setCurrentReport sets it; the read-only check, the reload after removing items and
         * the HTML download branch read it.
         */
        private set
    private val refreshing = MutableLiveData(false)
    private val newsFeedListState = MutableLiveData<ListState>()
    /**
     * Nullable so resetReportState can clear them, so a result is not shown again to a later
     * observer.
     */
    private val reportSaveResult = MutableLiveData<ReportSaveResult?>()
    private val reportOperationResult = MutableLiveData<ReportOperationResult?>()
    private val customLinkState = MutableLiveData<Event<CustomLinkState>>()
    private val shareIntent = MutableLiveData<Event<Intent>>()
    private val mutableBottomSheetUiState = MutableLiveData(ReportsBottomSheetUiState())
    val bottomSheetUiState: LiveData<ReportsBottomSheetUiState> get() = mutableBottomSheetUiState

    /** edit */
    var reportData: ReportData? = null
    var reportSettings: ReportSettings? = null
    private val mutableReportDataLiveData = MutableLiveData<ReportData?>()
    val reportDataLiveData: LiveData<ReportData?> get() = mutableReportDataLiveData
    private val mutableReportSettingsLiveData = MutableLiveData<ReportSettings?>()
    val reportSettingsLiveData: LiveData<ReportSettings?> get() = mutableReportSettingsLiveData
    /**
     * Set at once on a pick, and replaced by the loaded details if the pick has not changed
     * meanwhile.
     */
    private var selectedTemplate: ReportTemplate? = null
    val reportUpdateResult = MutableLiveData<ReportCreateState?>()

    /** create */
    val reportDraft = MutableLiveData(NewReport())
    val nameValidityState = MutableLiveData(false)
    val reportDataProgressState = MutableLiveData(false)
    val createResult = MutableLiveData<ReportCreateState?>()
    /**
     * Carries newsFeedItemsToAdd from addFeedsToReport to onReportCreated and
     * createReportsFromNewsFeeds.
     */
    private val mutableCreateReportUiState = MutableLiveData(CreateReportUiState())
    val createReportUiState: LiveData<CreateReportUiState> get() = mutableCreateReportUiState
    private val mutableReportResult = MutableLiveData<Event<ReportResult>>()
    val reportResult: LiveData<Event<ReportResult>> get() = mutableReportResult

    /** preview, export and download */
    private val mutableReportState = MutableLiveData<ReportState>()
    val reportState: LiveData<ReportState> get() = mutableReportState
    private val mutableReportLiveData = MutableLiveData<Event<NewReport>>()
    val reportLiveData: LiveData<Event<NewReport>> get() = mutableReportLiveData
    private val mutableTextState = MutableLiveData<TextState>()
    val textState: LiveData<TextState> get() = mutableTextState
    private val mutableExportState = MutableLiveData<Event<ExportState>>()
    val exportState: LiveData<Event<ExportState>> get() = mutableExportState
    private val mutableMessageState = MutableLiveData<Event<UiMessage>>()
    val messageState: LiveData<Event<UiMessage>> get() = mutableMessageState
    private val mutableNavigateState = MutableLiveData<Event<Unit>>()
    val navigateState: LiveData<Event<Unit>> get() = mutableNavigateState
    private val pdfShareIntent = MutableLiveData<Event<Intent>>()
    /**
     * The report of the last setNewReport. It is the same object as currentReport when set through
     * setCurrentReport; saveReportSettings edits it and resetDownloadState re-emits it.
     */
    private var newReport: NewReport? = null
    /**
     * Maps a download id to its format; an entry is removed when its broadcast is handled, so a
     * repeated or unknown id is ignored.
     */
    private val downloads = mutableMapOf<Long, CreateReportFormat>()

    fun isPremiumUserValue(): Boolean = isPremiumUser()

    fun isAdminUserValue(): Boolean = isAdminUser()

    fun isTrialUserValue(): Boolean = isTrialUser()

    /**
     * Only a report whose isManual is false counts as read-only; no current report gives false.
     */
    fun isReadOnlyReport(): Boolean = currentReport?.isManual == false

    fun loadReports() {
        // Both are set before the request starts, so the list screen shows loading even when a
        // list is already cached.
        mutableReportsUiState.value = ReportsUiState(toRefresh = false)
        mutableReportListState.value = ReportsResult.ReportsLoading
        // Results are observed on the main thread, so the LiveData can be set through value
        // directly.
        reportListLoader().observeOn(schedulers.mainThread()).subscribe({
            reports = it
            showReports()
        }, { mutableReportListState.value = ReportsResult.ReportsError(it.toException()) }).let(disposables::add)
    }

    fun loadReportTemplates() {
        mutableReportTemplatesState.value = ReportTemplatesResult.TemplatesLoading
        // The list is also kept for findTemplateIdByName.
        reportTemplateLoader2.loadTemplates().observeOn(schedulers.mainThread()).subscribe({
            templates = it
            mutableReportTemplatesState.value = ReportTemplatesResult.TemplatesLoaded(it)
        }, { mutableReportTemplatesState.value = ReportTemplatesResult.TemplatesError(it.toException()) })
            .let(disposables::add)
    }

    /** Shows the reports whose titles hold [title]; null or empty shows them all. */
    fun filterReportsByTitle(title: String?) {
        titleFilter = title
        // Before any list has loaded, the filter is only stored and the next loadReports applies
        // it. Example: with reports Weekly and Daily, the filter week shows only Weekly, as the
        // match ignores case.
        if (mutableReportListState.value is ReportsResult.ReportsLoaded) showReports()
    }

    private fun showReports() {
        val filter = titleFilter
        mutableReportListState.value = ReportsResult.ReportsLoaded(
            if (filter.isNullOrEmpty()) reports else reports.filter { it.reportTitle.contains(filter, ignoreCase = true) }
        )
    }

    fun setNewsFeedSelectionEnabled(enabled: Boolean) {
        mutableNewsFeedSelectionState.value = enabled
    }

    fun loadReportsForList() {
        addToReportsUiState.value = AddToReportsBottomSheetUiState(isLoading = true)
        // A failure replaces the state with a default-built one instead of an error.
        reportSyncService.loadReports().observeOn(schedulers.mainThread()).subscribe({ list ->
            addToReportsUiState.value = AddToReportsBottomSheetUiState(reports = list.map {
                AddToReportsBottomSheetUiState.ReportItemUiState(it)
            })
        }, { addToReportsUiState.value = AddToReportsBottomSheetUiState() }).let(disposables::add)
    }

    fun getAddToReportsUiState(): LiveData<AddToReportsBottomSheetUiState> = addToReportsUiState

    /** Opens [report]: its items, data and settings are loaded. */
    fun setCurrentReport(report: NewReport) {
        currentReport = report
        setNewReport(report)
    }

    /**
     * Makes [report] the one the next screen (edit, preview or export) works on; the event holds a
     * copy, so a file downloaded for it (PDF) is not written into [currentReport].
     */
    fun setNewReport(report: NewReport) {
        newReport = report
        mutableReportLiveData.value = Event(report.copy())
        // Data is reloaded on every call, even for the report already open.
        loadReportData(report)
    }

    /**
     * Runs in two steps: the first loader gives the data URL and the settings, and the second
     * loads the data from that URL. A null URL fails the chain through !!, which ends in
     * ListState.Error.
     */
    private fun loadReportData(report: NewReport) {
        newsFeedListState.value = ListState.Loading
        reportDataWithSettingsLoader(report).flatMap { (url, settings) ->
            reportDataLoader(url!!).map { data -> data to settings }
        }.observeOn(schedulers.mainThread()).subscribe({ (data, settings) ->
            reportData = data
            reportSettings = settings
            mutableReportDataLiveData.value = data
            mutableReportSettingsLiveData.value = settings
            // Takes the items of all sections in section order; sections with 2 and 3 items give 5
            // feeds and the count text 5.
            val feeds = mediaItemFeedMapper.map(data?.sections.orEmpty().flatMap { it.mediaItems })
            newsFeedListState.value = ListState.Success(feeds, feeds.size.toString())
            // An empty report gets Success and then End, so End is the value left.
            if (feeds.isEmpty()) newsFeedListState.value = ListState.End
            val hasItems = ReportsBottomSheetUiState.ReportBottomSheetButtonUiState(feeds.isNotEmpty())
            // All four buttons share one state: enabled exactly when the report has items.
            mutableBottomSheetUiState.value = ReportsBottomSheetUiState(hasItems, hasItems, hasItems, hasItems)
        }, { newsFeedListState.value = ListState.Error(it.toException()) }).let(disposables::add)
    }

    fun setRefreshing(isRefreshing: Boolean) {
        refreshing.value = isRefreshing
    }

    fun getNewsFeedListState(): LiveData<ListState> = newsFeedListState

    fun getReportSaveResult(): MutableLiveData<ReportSaveResult?> = reportSaveResult

    fun getReportOperationResult(): MutableLiveData<ReportOperationResult?> = reportOperationResult

    /** Takes [newsFeeds] out of the current report and saves its data. */
    fun removeNewsFeeds(newsFeeds: List<NewsFeed>) {
        // Without loaded data and settings, nothing is sent and no result is posted.
        val data = reportData ?: return
        val settings = reportSettings ?: return
        val removedIds = newsFeeds.map { it.mediaItemId.toInt() }.toSet()
        val sections = data.sections.orEmpty().map { section ->
            section.copy(mediaItemIds = section.mediaItemIds.filter { it !in removedIds })
        }
        // Example: sections [1,2,3] and [4,5], removing 2 and 4, leave [1,3] and [5], and
        // totalReportItems becomes 3.
        val remaining = data.copy(sections = sections, totalReportItems = sections.sumOf { it.mediaItemIds.size }.toString())
        reportDataSaver.saveReportData(remaining, settings).observeOn(schedulers.mainThread()).subscribe({
            // The count is the number of items passed in.
            reportOperationResult.value = ReportOperationResult.CountResult(newsFeeds.size)
            mutableReportsUiState.value = ReportsUiState()
            // Reloads the current report's data, refreshing the item list and bottom sheet.
            currentReport?.let(::loadReportData)
        }, { reportOperationResult.value = ReportOperationResult.ErrorResult(it.toException()) }).let(disposables::add)
    }

    fun fetchCustomLink(report: NewReport) {
        // Without a reportId nothing happens; a report with no current instance sends an empty
        // instance id.
        customLinkLoader.loadCustomLink(report.reportId ?: return, report.currentInstance?.instanceId.orEmpty())
            .observeOn(schedulers.mainThread())
            .subscribe({ customLinkState.value = Event(CustomLinkState.Loaded(report.reportId!!, it)) },
                { customLinkState.value = Event(CustomLinkState.Failure(it.toException())) })
            .let(disposables::add)
    }

    fun getCustomLinkState(): LiveData<Event<CustomLinkState>> = customLinkState

    fun shareCustomLink(link: String) {
        shareIntent.value = Event(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link))
    }

    fun getShareIntent(): LiveData<Event<Intent>> = shareIntent

    fun deleteReport(report: NewReport) {
        // The cached list drops the report, but reportListState is not rebuilt here; a fresh
        // ReportsUiState is posted instead.
        reportDeleter(report.reportId ?: return).observeOn(schedulers.mainThread()).subscribe({
            reports = reports.filter { it.reportId != report.reportId }
            mutableReportsUiState.value = ReportsUiState()
            reportSaveResult.value = ReportSaveResult.SavedResult(report.reportTitle)
        }, { reportSaveResult.value = ReportSaveResult.SaveErrorResult(it.toException()) }).let(disposables::add)
    }

    fun resetReportState() {
        // Cleared so an observer that attaches later does not see the last result again.
        reportSaveResult.value = null
        reportOperationResult.value = null
        mutableReportResult.value = Event(ReportResult.ReportIdle)
    }

    fun clearReportItems() {
        // Empties the item list and resets the bottom sheet without touching reportData.
        newsFeedListState.value = ListState.Success(emptyList())
        mutableBottomSheetUiState.value = ReportsBottomSheetUiState()
    }

    /** Forgets the template picked on the edit screen and the data edited there. */
    fun clearReportSelection() {
        selectedTemplate = null
        mutableReportDataLiveData.value = null
        mutableReportSettingsLiveData.value = null
    }

    /** The details of [template] are loaded, to be applied when the report is saved. */
    fun setSelectedTemplate(template: ReportTemplate?) {
        selectedTemplate = template
        // A null template, or one without a reportId, only sets the selection and loads nothing. A
        // reply is kept only if the selection still has its reportId, so a late reply for an
        // earlier pick cannot replace a newer one; load errors are dropped.
        reportTemplateLoader(template?.reportId ?: return).observeOn(schedulers.mainThread())
            .subscribe({ if (selectedTemplate?.reportId == it.reportId) selectedTemplate = it }, {})
            .let(disposables::add)
    }

    /** Saves the edited title and the picked template of the current report. */
    fun saveReportSettings() {
        // Needs a report from setNewReport; without one nothing is saved.
        val report = newReport ?: return
        val template = selectedTemplate
        val title = reportData?.reportTitle ?: report.reportTitle
        // The template id comes from the picked template, else from the loaded settings; groupBy
        // and sortBy come from the picked template, else from the report itself. Example: no pick
        // and settings id 7 keep id 7 with the report's own grouping.
        val edited = report.copy(reportTitle = title, reportTemplateId = template?.reportId ?: reportSettings?.reportTemplateId,
            groupBy = template?.groupBy ?: report.groupBy, sortBy = template?.sortBy ?: report.sortBy)
        reportSaver(edited).observeOn(schedulers.mainThread()).subscribe({
            // Written into the original object only after the save succeeds, so a failed save
            // leaves the shown title as it was.
            report.reportTitle = title
            mutableReportsUiState.value = ReportsUiState()
            reportUpdateResult.value = ReportCreateState.Success(title)
        }, { reportUpdateResult.value = ReportCreateState.Failure(it.toException()) }).let(disposables::add)
    }

    /**
     * Case-insensitive over the cached list; false before any list has loaded.
     */
    fun hasReportWithTitle(title: String): Boolean = reports.any { it.reportTitle.equals(title, ignoreCase = true) }

    /**
     * Exact, case-sensitive title match among the loaded templates; the first match wins on
     * duplicates, and null comes back when none match.
     */
    fun findTemplateIdByName(name: String): Int? = templates.firstOrNull { it.reportTitle == name }?.reportId

    /** Saves the draft; items waiting to be added (add and create) then go into the new report. */
    fun onReportCreated() {
        val draft = reportDraft.value ?: return
        mutableCreateReportUiState.value = mutableCreateReportUiState.value?.copy(isLoading = true)
        // The items to add are read when the save returns. With none the chain completes;
        // otherwise the new report's data is fetched and handed, with its ids, to ReportBuilder.
        reportSaver(draft).flatMapCompletable { saved ->
            val items = mutableCreateReportUiState.value?.newsFeedItemsToAdd.orEmpty()
            if (items.isEmpty()) Completable.complete()
            else reportDataFetcher(saved.reportId, saved.reportInstanceId).observeOn(schedulers.mainThread())
                .doOnSuccess { ReportBuilder(saved.reportInstanceId, saved.reportId, ReportSaveCallback(this))(it) }.ignoreElement()
        }.observeOn(schedulers.mainThread()).subscribe({
            mutableReportsUiState.value = ReportsUiState()
            // With items waiting, neither the create state nor createResult is reset here.
            if (mutableCreateReportUiState.value?.newsFeedItemsToAdd.isNullOrEmpty()) {
                mutableCreateReportUiState.value = CreateReportUiState()
                createResult.value = ReportCreateState.Success(draft.reportTitle)
            }
        }, {
            // Only the loading flag is cleared; waiting items stay for the next attempt.
            mutableCreateReportUiState.value = mutableCreateReportUiState.value?.copy(isLoading = false)
            createResult.value = ReportCreateState.Failure(it.toException())
        }).let(disposables::add)
    }

    /** Keeps [newsFeeds] to be added to the report that is created next ("add and create"). */
    fun addFeedsToReport(newsFeeds: List<NewsFeed>) {
        // Replaces the whole create state, so earlier messages and flags go back to defaults.
        mutableCreateReportUiState.value = CreateReportUiState(newsFeedItemsToAdd = newsFeeds)
    }

    /** Adds [newsFeeds] to each of [reports]. */
    fun createReportsFromNewsFeeds(newsFeeds: List<NewsFeed>, reports: List<NewReport>) {
        reportsSubmitter.invoke(newsFeeds, reports).observeOn(schedulers.mainThread()).subscribe({
            // The first of the target reports names the result.
            val title = reports.first().reportTitle
            mutableReportResult.value = Event(ReportResult.ReportSuccess(newsFeeds.size, title))
            addToReportsUiState.value = addToReportsUiState.value?.copy(shouldReload = true)
            mutableReportsUiState.value = ReportsUiState()
            // Only in the add-and-create path: the message with the dismiss flag is set and at
            // once replaced by a default state, so only an observer active at that moment sees it.
            // The plural takes the item count, e.g. 3 items select the form for 3, along with the
            // title.
            if (mutableCreateReportUiState.value?.newsFeedItemsToAdd.orEmpty().isNotEmpty()) {
                val message = context.resources.getQuantityString(R.plurals.adding_miv_1_topic, newsFeeds.size, newsFeeds.size, title)
                mutableCreateReportUiState.value = CreateReportUiState(userMessages = message, isToDismiss = true)
                mutableCreateReportUiState.value = CreateReportUiState()
            }
        }, {
            mutableReportResult.value = Event(ReportResult.ReportFailure(it.toException()))
            // Posts both the one-shot failure and a generic message in the create state.
            mutableCreateReportUiState.value = CreateReportUiState(userMessages = context.getString(R.string.generic_error))
        }).let(disposables::add)
    }

    /** Builds the HTML output of [report] with its preview key and waits for its download URL. */
    fun shareReportAsHtml(report: NewReport) {
        // Clears any earlier preview before the key is requested.
        mutableReportState.value = ReportState.Empty
        // The preview key is loaded first and passed to the output request; other outputs are made
        // without a key.
        reportKeyLoader(report).flatMap { key -> createOutput(report, CreateReportFormat.HTML, key) }
            .observeOn(schedulers.mainThread())
            .subscribe({ mutableReportState.value = ReportState.Loaded(it.downloadUrl!!, report.reportTitle) },
                { mutableReportState.value = ReportState.Failed(it.toException()) })
            .let(disposables::add)
    }

    /** Builds the [format] output of [report], named after the report, and waits for its download URL. */
    fun createReportWithDefaultName(report: NewReport, format: CreateReportFormat) {
        createOutput(report, format).observeOn(schedulers.mainThread())
            .subscribe({ mutableExportState.value = Event(ExportState.Success(it.downloadUrl!!, report.reportTitle)) },
                { mutableExportState.value = Event(ExportState.Failure(it.toException())) })
            .let(disposables::add)
    }

    /**
     * Creates the output, then polls its reportId and takes the poller's last status once it
     * completes. A poller that completes with nothing fails with NoSuchElementException, and a
     * null reportId fails the chain.
     */
    private fun createOutput(report: NewReport, format: CreateReportFormat, key: String? = null): Single<ReportStatus> =
        reportCreator(report, format, key).flatMap { reportStatusPoller(it.reportId!!).lastOrError() }

    fun showReportProcessing(report: NewReport) {
        mutableTextState.value = TextState.Text(context.getString(R.string.description_report_preview_generating, report.reportTitle))
    }

    /** Downloads the output at [url] as "[name].html" or "[name].pdf" into the app's download folder. */
    fun downloadReport(url: String, name: String, format: CreateReportFormat) {
        // Characters other than letters, digits, space, underscore and hyphen become underscores,
        // and the format's name is lowercased: the name Q1/Q2: EU with HTML gives Q1_Q2_ EU.html.
        val fileName = "${name.replace(Regex("[^A-Za-z0-9 _-]"), "_")}.${format.name.lowercase()}"
        // Removes an earlier file of the same name before the new download is enqueued.
        File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).delete()
        val request = DownloadManager.Request(Uri.parse(url)).setTitle(name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        // enqueue returns the id that the completion broadcast carries, which
        // onDownloadStatusIntent looks up.
        downloads[downloadManager.enqueue(request)] = format
    }

    /** The report of the last [setNewReport] is handed again, with no file, to the screen that downloads it. */
    fun resetDownloadState() {
        // postValue allows a call from any thread; nothing is sent before the first setNewReport.
        newReport?.let { mutableReportLiveData.postValue(Event(it.copy(file = null))) }
    }

    /** A download of [downloadReport] ended: the file goes to the preview (HTML) or the PDF preview. */
    fun onDownloadStatusIntent(intent: Intent) {
        // A broadcast without the id reads -1; ids not enqueued here, or already handled, end the
        // call.
        val format = downloads.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) ?: return
        val file = downloadManager.query(DownloadManager.Query().setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1))).use {
            // The file is kept only for a successful download, taken from the local URI's path; a
            // failed or missing row gives null.
            if (it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                Uri.parse(it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path?.let(::File) else null
        }
        when {
            // Failures go to the preview state for HTML and to the export event otherwise.
            file == null && format == CreateReportFormat.HTML -> mutableReportState.value = ReportState.Failed(Exception(context.getString(R.string.generic_error)))
            file == null -> mutableExportState.value = Event(ExportState.Failure(Exception(context.getString(R.string.generic_error))))
            // An HTML file is attached to a copy of currentReport, not of the report from
            // setNewReport; with no current report nothing is posted.
            format == CreateReportFormat.HTML -> currentReport?.let { mutableReportLiveData.value = Event(it.copy(file = file)) }
            else -> {
                // The file is set in place on the report inside the current event, without a new
                // emission; the message and navigation events follow.
                reportLiveData.value?.peekContent()?.file = file
                mutableMessageState.value = Event(UiMessage.ResourceMessage(R.string.report_downloaded))
                mutableNavigateState.value = Event(Unit)
            }
        }
    }

    fun shareReportFile() {
        // Carries the PDF type and the read-permission grant flag.
        pdfShareIntent.value = Event(Intent(Intent.ACTION_SEND).setType("application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    fun getPdfShareIntent(): LiveData<Event<Intent>> = pdfShareIntent

    /**
     * An Exception passes through as it is; any other Throwable is wrapped as the cause of a new
     * Exception.
     */
    private fun Throwable.toException() = this as? Exception ?: Exception(this)
}
