/*
 * Backs the Today screen by filling LiveData with the date, a greeting, a coverage list state,
 * coverage totals, a saved-report state and selected indexes. Loading the list first reads the
 * saved media item ids from the local report repository. It then subscribes to the news feeds,
 * maps them to UiState, filters and marks them, and posts the result. Saving a feed inserts a
 * Report, and unsaving finds and deletes it; each posts a SaveState and then tracks analytics.
 * Every Rx subscription is added to disposables and runs on the schedulers the class uses.
 */
package app.today

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.room.EmptyResultSetException
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.coverage.GetCoverageFolderUseCase
import app.coverage.GetNewsFeedsUseCase
import app.coverage.PercentChangeUseCase
import app.domain.repository.ReportLocalRepository
import app.report3.ReportSharingViewModel
import app.report3.ReportSharingViewModel.SaveState
import app.util.SingleLiveEvent
import app.util.applySchedulers
import app.util.applySingleSchedulers
import app.util.formatDateUs
import app.util.subscribeCompletable
import app.util.subscribeSingle
import app.util.trackToday
import app.util.trackTodayFeed
import com.dalvitor.mediaportal.domain.models.CoverageFolder
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Report
import com.dalvitor.mediaportal.presentation.main.today.TodayFragment
import io.reactivex.Flowable
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class TodayViewModel @Inject constructor(
    private val getCoverageTotalCountUseCase: GetCoverageFolderUseCase,
    private val getCoverageTotalPercentageDifferenceUserCase: PercentChangeUseCase,
    private val getNewCoverageFolderListItemUseCase: GetNewsFeedsUseCase,
    private val reportRepository: ReportLocalRepository,
    private val analytics: AnalyticsTracker,
    private val context: Context
) : BaseViewModel() {

    /**
     * Exposes the injected tracker publicly; it is the same object as analytics, and only
     * trackTodayScreen reads it through this name.
     */
    val analyticsTracker = analytics

    /**
     * Milliseconds that selectIndex waits before posting the latest selected index.
     */
    private var DEBOUNCE_CLICK_TIME = 500L
    /**
     * Hour-based greeting text chosen in updateGreeting.
     */
    private enum class Greeting(val greeting: String) {
        MORNING("Good morning"),
        AFTERNOON("Good afternoon"),
        EVENING("Good evening"),
        ELSE("Hello")
    }

    val dateText = MutableLiveData<String>()
    val greeting = MutableLiveData<String>()
    val message = MutableLiveData<String>()
    val coverageCount = MutableLiveData<Int>()
    val listState = MutableLiveData<UiState>()
    val coverageFolder = MutableLiveData<CoverageFolder>()

    /**
     * Starts at INITIAL. The delete paths post UNSAVED, saveNewsFeed posts SAVED, and
     * resetSaveState returns it to INITIAL.
     */
    val saveState = MutableLiveData(SaveState.INITIAL)
    val indexEvents = SingleLiveEvent<Int>()
    /**
     * Latest index passed to selectIndex, or -1 before any call; pending timers read it when they
     * fire.
     */
    private var selectedIndex = -1

    fun resetSaveState() {
        saveState.postValue(SaveState.INITIAL)
    }

    fun fetchReportAndSave(newsFeed: NewsFeed?) {
        // A null feed or a null media item id does nothing. If a report exists for the item, it is
        // deleted and the state becomes UNSAVED.
        newsFeed?.mediaItemId?.let { mediaItemId ->
            disposables.add(
                reportRepository.getReportByMediaItem(mediaItemId)
                    .applySingleSchedulers(schedulers)
                    .subscribeSingle(
                        onSuccess = { report ->
                            saveReport(report, newsFeed)
                        },
                        onError = { throwable ->
                            when (throwable) {
                                is EmptyResultSetException -> {
                                    // An empty result means no report row exists for the item, so
                                    // it counts as not saved. Any other error is ignored and
                                    // leaves saveState unchanged.
                                    saveState.postValue(SaveState.UNSAVED)
                                }
                            }
                        },
                    )
            )
        }
    }

    /**
     * Removal is tracked only after the report is deleted.
     */
    private fun saveReport(report: Report, newsFeed: NewsFeed) {
        // Deletes only this report, by its id, and posts UNSAVED only after the delete completes.
        disposables.add(
            reportRepository.deleteReports(listOf(report.id))
                .applySchedulers(schedulers)
                .subscribeCompletable(
                    onSuccess = {
                        trackRemoveReport(newsFeed)
                        saveState.postValue(SaveState.UNSAVED)
                    },
                    onError = { throwable ->
                        when (throwable) {
                            is EmptyResultSetException -> {
                                // Failures other than an empty result are ignored, so saveState
                                // keeps its previous value.
                                saveState.postValue(SaveState.UNSAVED)
                            }
                        }
                    }
                )
        )
    }

    /**
     * Builds a Report from the feed and inserts it. On success it posts SAVED and then tracks the
     * addition; no error callback is given here.
     */
    fun saveNewsFeed(newsFeed: NewsFeed) {
        // Inside with, restrictedFlag and notRestrictedFlag resolve on ReportSharingViewModel. A
        // null restriction value is treated the same as false.
        val isRestricted = with(ReportSharingViewModel) {
            newsFeed.isCopyRightRestricted?.let { isRestricted ->
                if (isRestricted) {
                    restrictedFlag
                } else {
                    notRestrictedFlag
                }
            } ?: notRestrictedFlag
        }
        // The arguments are positional: media item id, prospect id, an empty string, the
        // restriction flag and the topic id.
        val report = Report(
            newsFeed.mediaItemId,
            newsFeed.prospectId,
            "",
            isRestricted,
            newsFeed.topicId
        )
        disposables.add(
            reportRepository.insertReport(report)
                .applySingleSchedulers(schedulers)
                .subscribeSingle(
                    onSuccess = {
                        saveState.postValue(SaveState.SAVED)
                        trackAddReport(newsFeed)
                    }
                )
        )
    }

    private fun trackAddReport(newsFeed: NewsFeed) {
        // Event parameters come from trackTodayFeed, built from the context and the feed.
        analytics.trackAction(EVENT_ADD_TODAY_REPORT, EventParams().trackTodayFeed(context = context, feed = newsFeed))
    }

    private fun trackRemoveReport(newsFeed: NewsFeed) {
        analytics.trackAction(EVENT_REMOVE_TODAY_REPORT, EventParams().trackTodayFeed(context = context, feed = newsFeed))
    }

    /**
     * Records the screen twice: as a tracked screen, and as a screen view tagged with the
     * fragment's simple class name.
     */
    fun trackTodayScreen() {
        analyticsTracker.trackScreen(EVENT_TODAY)
        analyticsTracker.logScreenView(EVENT_TODAY, TodayFragment::class.java.simpleName)
    }

    fun trackPullToRefresh() {
        analytics.trackAction(EVENT_PULL_TO_REFRESH, EventParams().trackToday())
    }

    fun trackSettingsTap() {
        analytics.trackAction(EVENT_TAP_SETTINGS, EventParams().trackToday())
    }

    /***
    Emits the most recently selected index after a short delay.
     */
    fun selectIndex(index: Int) {
        // Each call starts its own timer without cancelling earlier ones. For example,
        // selectIndex(1) at 0 ms and selectIndex(2) at 200 ms fire at 500 ms and 700 ms, and both
        // post 2.
        selectedIndex = index
        disposables.add(
            Flowable.timer(DEBOUNCE_CLICK_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe {
                    // Reads the field when the timer fires rather than capturing the argument, so
                    // the newest selection wins.
                    indexEvents.postValue(selectedIndex)
                }
        )
    }

    fun updateGreeting() {
        dateText.value = Date().formatDateUs("EEEE, d MMMM")
        // HOUR_OF_DAY is 0 to 23, so 24 never occurs and ELSE is never reached. For example, 14
        // gives AFTERNOON and 17 gives EVENING.
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        greeting.value = when (hourOfDay) {
            in 0..11 -> Greeting.MORNING
            in 12..16 -> Greeting.AFTERNOON
            in 17..24 -> Greeting.EVENING
            else -> Greeting.ELSE
        }.greeting
    }

    fun loadCoverageList() {
        // The news feeds are requested only after the saved ids load. If reading the ids fails,
        // NoOpErrorHandler swallows the error and no list state is posted.
        disposables.add(reportRepository.getMediaItemIds().applySingleSchedulers(schedulers).subscribeSingle(
            { idList ->
                disposables.add(
                    getNewCoverageFolderListItemUseCase.getNewsFeeds()
                        .observeOn(schedulers.mainThread())
                        .flatMap(UiStateMapper::invoke)
                        .doOnError(Timber::e)
                        .onErrorReturn(ErrorStateMapper::invoke)
                        .startWith(UiState.Loading)
                        .subscribe({ newState ->
                            // Keep items with a prospect id, mark already saved ones and show at most five.
                            (newState as? UiState.Success)?.let { state ->
                                val newList = mutableListOf<NewsFeed>()
                                // Feeds with an empty prospectId are dropped before marking and
                                // trimming.
                                state.newsFeedList.forEach {
                                    if (it.prospectId.isNotEmpty()) {
                                        newList.add(it)
                                    }
                                }
                                // Marks saved feeds by setting isDatabaseSaved on the NewsFeed
                                // objects themselves, matching by mediaItemId.
                                if (idList.isNotEmpty()) {
                                    newList.forEach { newsFeed ->
                                        if (idList.contains(newsFeed.mediaItemId)) {
                                            newsFeed.isDatabaseSaved = true
                                        }
                                    }
                                }
                                // Replaces the list on the Success object in place. For example, 8
                                // kept feeds become indexes 0 to 4, so 5 are shown.
                                if (newList.size > 5) {
                                    val finalList = newList.filterIndexed { index, _ -> index < 5 }
                                    state.newsFeedList = finalList
                                } else {
                                    state.newsFeedList = newList
                                }
                            }
                            // Loading, Idle and Failure states pass through unchanged. Errors from
                            // the feed source were already logged and turned into Failure by
                            // onErrorReturn.
                            listState.postValue(newState)
                        }, ErrorLogger)
                )
            }, NoOpErrorHandler))
    }

    fun loadCoverageTotalCount() {
        // On success, it posts the fetched folder on the main thread.
        disposables.add(
            getCoverageTotalCountUseCase.getCoverageFolder()
                .observeOn(schedulers.mainThread())
                .subscribe(
                    { coverageFolder ->
                        this.coverageFolder.value = coverageFolder
                    }, { error ->
                        Timber.e(error)
                        // On error, it logs and falls back to a folder with five zero fields, so
                        // observers still receive a value.
                        this.coverageFolder.value = CoverageFolder(0, 0, 0, 0, 0)
                    }
                )
        )
    }

    fun release() {
    }

    /**
     * Event names sent to the analytics tracker by the tracking methods above.
     */
    companion object {
        const val EVENT_TODAY = "Today"
        const val EVENT_PULL_TO_REFRESH = "Pull to refresh"
        const val EVENT_REMOVE_TODAY_REPORT = "Remove - report item"
        const val EVENT_ADD_TODAY_REPORT = "Add - report item"
        const val EVENT_TAP_SETTINGS = "Tap - Settings"
    }
}
