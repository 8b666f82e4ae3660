/*
 * Backs the saved-reports screen with a paged news-feed listing and report option handling. Each
 * value emitted by savedReportChanged makes lazyLoadingResult call execute(true) for a fresh
 * Listing. pagedList, initialLoadState and loadMoreState then switch to that Listing's streams.
 * retry, pull-to-refresh and onCleared act on whichever Listing is current, and report options
 * load through reportOptionRepository in RxJava chains kept in disposables.
 */
package export.state

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import app.analytics.AnalyticsTracker
import app.domain.repository.ReportLocalRepository
import app.domain.repository.ReportOptionRepository
import app.domain.repository.UserSessionStore
import app.feed3.ListState
import app.newsfeed2.NewsFeedListingProvider
import app.report3.ReportSharingViewModel
import app.schedulers.Schedulers
import app.util.applySchedulers
import app.util.applySingleSchedulers
import app.util.subscribeCompletable
import app.util.subscribeSingle
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.ReportOption
import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import javax.inject.Inject
import ui.groupby.GroupByOption

class SavedReportViewModel @Inject constructor(
        private val getNewsFeedDetailListUseCase: NewsFeedListingProvider,
        storageRepository: UserSessionStore,
        private val reportRepository: ReportLocalRepository,
        private val reportOptionRepository: ReportOptionRepository,
        val analytics: AnalyticsTracker,
        val context: Context,
        schedulers: Schedulers
) : ReportSharingViewModel(storageRepository, reportRepository, analytics, context = context) {

    /**
     * Starts with a value, so the first active observer triggers a load; every later value, true
     * or not, rebuilds the listing.
     */
    private val savedReportChanged = MutableLiveData(false)

    /**
     * The value stays null until one of the three derived LiveData has been observed, so retry,
     * refresh and clear do nothing before that.
     */
    private val lazyLoadingResult: LiveData<Listing<NewsFeed>> = Transformations.map(savedReportChanged) {
        this.getNewsFeedDetailListUseCase.execute(true)
    }

    val pagedList: LiveData<PagedList<NewsFeed>> = Transformations.switchMap(lazyLoadingResult) { result -> result.pagedList }
    val initialLoadState: LiveData<ListState> = Transformations.switchMap(lazyLoadingResult) { it.initialLoadState }
    val loadMoreState: LiveData<ListState> = Transformations.switchMap(lazyLoadingResult) { it.loadMoreState }
    private val isRefreshing = MutableLiveData(false)

    fun retry() {
        lazyLoadingResult.value?.retry?.invoke()
    }

    override fun onPullToRefresh(isRefreshing: Boolean) {
        super.onPullToRefresh(isRefreshing)
        // After the base handling runs, the current listing's refresh lambda reloads the data
        // without building a new Listing.
        lazyLoadingResult.value?.refresh?.invoke()
    }

    fun logScreenView() {
        analytics.setCurrentScreen("Reports")
        analytics.logScreenView("Reports", SavedReportFragment::class.java.simpleName)
    }

    override fun onCleared() {
        super.onCleared()
        // Invokes the current listing's clear lambda as the ViewModel is cleared; nothing runs if
        // no listing was ever built.
        lazyLoadingResult.value?.clear?.invoke()
    }

    val selectedReportOption = MutableLiveData<ReportOption>()
    fun loadReportOptions() {
        // On success the last loaded option is published. On any error a default is published
        // instead: the app report title, an empty string, the NONE group-by values, direction from
        // SortOption.DATE and a final 0.
        disposables.add(reportOptionRepository.getLastLoadedReportOption()
            .applySingleSchedulers(schedulers)
            .subscribeSingle({
                                 selectedReportOption.value = it
                             }, {
                                 selectedReportOption.value = ReportOption(context.getString(R.string.dalvitor_app_report),
                                                                           "",
                                                                           sortField = GroupByOption.NONE.sortFieldName,
                                                                           groupValue = GroupByOption.NONE.analyticsName,
                                                                           direction = SortOption.DATE.getRequestValue(),
                                                                           0)
                                 it.printStackTrace()
                             }))
    }

    fun refreshSavedReports() {
        // postValue may be called off the main thread; several posts made before the main thread
        // handles them merge into one reload.
        savedReportChanged.postValue(true)
    }

    private fun loadReports() {
        disposables.add(reportOptionRepository.reportOptions()
            .applySingleSchedulers(schedulers)
            .subscribeSingle({

                             }, {
                                 it.printStackTrace()
                             }))

    }

    fun saveReport(data: ReportOption) {
        // The save starts only after the count call completes, and a successful save triggers
        // loadReports; the inner subscription is kept in disposables too.
        disposables.add(
                reportOptionRepository.getReportCount().applySchedulers(schedulers)
                        .subscribeCompletable { disposables.add(reportOptionRepository.saveReportOption(data)
                                .applySingleSchedulers(schedulers)
                                .subscribeSingle { loadReports() }) }
        )
    }
}
