/*
 * Serves as a base view model for screens that save news feed items as reports, remove them, count
 * them, build share text and subjects, and send analytics events. Work against
 * ReportLocalRepository runs as Rx streams on the schedulers from BaseViewModel and is added to
 * disposables. Results are posted to LiveData fields (reportListState, reportCount, feeds,
 * savedEvent) that the UI observes. markSavedFeeds sets isDatabaseSaved on loaded items, and
 * saveReports and trackAddedFeeds read that flag to skip items already stored; loadReportsFor
 * finds stored reports by media item id and hands them to unsaveReports for deletion.
 */
package app.report3

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.ReportLocalRepository
import app.domain.repository.UserSessionStore
import app.util.SingleLiveEvent
import app.util.applySchedulers
import app.util.applySingleSchedulers
import app.util.buildHyperlinkSuffix
import app.util.buildSourceName
import app.util.isPrint
import app.util.subscribeCompletable
import app.util.subscribeSingle
import app.util.trackFeedItem
import app.util.trackMediaItem
import app.util.trackReportEvent
import app.util.trackReports
import app.util.trackSearch
import app.util.trackSearchEvent
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Report
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import androidx.paging.PagedList
import ui.groupby.GroupByOption

/**
 * Abstract, so screens use a subclass; onPullToRefresh is open for them to extend, and context is
 * used to resolve strings and labels and to build event parameters.
 */
abstract class ReportSharingViewModel(
	private val storageRepository: UserSessionStore,
	private val reportRepository: ReportLocalRepository,
	private val analytics: AnalyticsTracker,
	private val context: Context) : BaseViewModel() {

	/**
	 * One-shot signal that startLoadingDelay posts as true once the delay has passed.
	 */
	val savedEvent = SingleLiveEvent<Boolean>()
	/**
	 * Within this class only resetSaveState writes this, and only back to INITIAL.
	 */
	val saveState = MutableLiveData<SaveState>(SaveState.INITIAL)
	/**
	 * Becomes LIS_SAVED after an insert in saveReports and LIS_UNSAVED after a delete in
	 * unsaveReports.
	 */
	val reportListState = MutableLiveData<ReportListState>(ReportListState.INITIAL)

	// times are in milliseconds
	private var delayMs: Long = 500
	/**
	 * Delay used by startLoadingDelay before savedEvent fires.
	 */
	private val debounceMs: Long = 400

	private val loading = MutableLiveData<Boolean>(false)
	/**
	 * Read-only view of loading for observers; setLoading is the only writer here.
	 */
	val loadingState: LiveData<Boolean> = loading

	private var selectedCount = -1
	/**
	 * Stays -1 until the first updateReportCount result arrives, then holds 0 or the stored report
	 * count.
	 */
	val reportCount = MutableLiveData(-1)

	val feeds = MutableLiveData<PagedList<NewsFeed>>()
	val sharedEvent = SingleLiveEvent<Int>()
	/**
	 * Stored in each new Report and sent as the title of feed events.
	 */
	var feedQuery = ""
	var isRefreshing = false

	/**
	 * Deletes the given reports by their ids, then tracks a removal for every feed in list, not
	 * just the matched ones, and posts LIS_UNSAVED.
	 */
	private fun unsaveReports(reports: List<Report>, list: List<NewsFeed>) {
		val ids = ArrayList<Int>()
		for (report in reports) {
			ids.add(report.id)
		}
		disposables.add(
				reportRepository.deleteReports(ids).applySchedulers(schedulers)
						.subscribeCompletable({
							trackRemovedFeeds(list)
							reportListState.postValue(ReportListState.LIS_UNSAVED)
						}))
	}

	private fun trackReportAdded(feed: NewsFeed) {
		analytics.trackAction("Add - report item", EventParams().trackMediaItem(context, feed))
	}

	/**
	 * Only items not yet flagged isDatabaseSaved are tracked; saveReports does not set that flag,
	 * so the tracked set matches the inserted set.
	 */
	private fun trackAddedFeeds(list: List<NewsFeed>?) {
		if (list == null) return
		for (feed in list) {
			if (!feed.isDatabaseSaved) {
				trackReportAdded(feed)
			}
		}
	}

	private fun trackReportRemoved(feed: NewsFeed) {
		analytics.trackAction("Remove - report item", EventParams().trackMediaItem(context, feed))
	}

	/**
	 * A null list tracks nothing.
	 */
	private fun trackRemovedFeeds(list: List<NewsFeed>?) {
		list?.forEach {
			trackReportRemoved(it)
		}
	}

	private fun trackReportCleared() {
		analytics.trackAction("Clear - report item", EventParams().trackReports())
	}

	open fun onPullToRefresh(refreshing: Boolean) {
		this.isRefreshing = refreshing
		val params = EventParams().withScreenName("Feed Items").withTitle(feedQuery)
		analytics.trackAction("Pull to refresh", params)
	}

	/**
	 * Keys are ignored and each value's dbId is deleted, so 3 selected items give 3 ids; the count
	 * is refreshed on success and on error alike, so reportCount resyncs either way.
	 */
	fun deleteSelected(newsFeeds: Map<String, NewsFeed>) {
		val ids = ArrayList<Int>()
		for ((_, value) in newsFeeds) {
			ids.add(value.dbId)
		}
		disposables.add(reportRepository.deleteReports(ids).applySchedulers(schedulers).subscribeCompletable(
				{ trackReportCleared(); updateReportCount() },
				{ updateReportCount() }))
	}

	/**
	 * Collects the media item ids, looks up the stored reports for them, and passes those reports
	 * to unsaveReports with the original list.
	 */
	fun loadReportsFor(newsFeedList: List<NewsFeed>) {
		val mediaItemIds = ArrayList<String>()
		for (newsFeed in newsFeedList) {
			mediaItemIds.add(newsFeed.mediaItemId)
		}
		disposables.add(reportRepository.getReportsByMediaItems(mediaItemIds).applySingleSchedulers(schedulers)
				.subscribeSingle({ reports -> unsaveReports(reports, newsFeedList) }))
	}

	fun resetSaveState() {
		saveState.postValue(SaveState.INITIAL)
	}

	/**
	 * Builds one Report per item not already saved; if every item is saved, nothing is inserted,
	 * posted or tracked.
	 */
	fun saveReports(newsFeedList: List<NewsFeed>) {
		val reports = ArrayList<Report>()
		// keeps the last known flag when a feed has no copyright information
		var flag = notRestrictedFlag
		for (newsFeed in newsFeedList) {
			if (!newsFeed.isDatabaseSaved) {
				val copyRightRestricted = newsFeed.isCopyRightRestricted
				if (copyRightRestricted != null) {
					flag = if (copyRightRestricted) restrictedFlag else notRestrictedFlag
				}
				reports.add(Report(newsFeed.mediaItemId,
						newsFeed.prospectId,
						feedQuery,
						flag,
						newsFeed.topicId))
			}
		}
		if (!reports.isEmpty()) {
			disposables.add(reportRepository.insertReports(reports).applySingleSchedulers(schedulers).subscribeSingle({
				reportListState.postValue(ReportListState.LIS_SAVED)
				trackAddedFeeds(newsFeedList)
			}))
		}
	}

	/**
	 * Waits 400 ms on the computation scheduler, so the value must be posted rather than set.
	 */
	fun startLoadingDelay() {
		disposables.add(Observable.timer(debounceMs, TimeUnit.MILLISECONDS)
				.subscribeOn(schedulers.computation())
				.subscribe { savedEvent.postValue(true) })
	}

	fun trackAddedToTopic(isTopics: Boolean) {
		analytics.trackAction("Added to Topic", EventParams().withScreenName(if (isTopics) "Topics" else "Search"))
	}

	fun trackAddedToMediaItem() {
		analytics.trackAction("Added to Topic", EventParams().withScreenName("Media Item"))
	}

	fun trackAddedToNewTopic() {
		analytics.trackAction("Added to Topic", EventParams().withScreenName("Topic Add"))
	}

	fun trackExportCancelled() {
		analytics.trackAction("Tap - Cancel export", EventParams().trackReportEvent("Export cancelled"))
	}

	fun trackClearSearch() {
		analytics.trackAction("Tap - Clear Search", EventParams().trackSearch())
	}

	fun trackNoMentions() {
		analytics.trackState("No mentions", EventParams().withScreenName("Feed Items").withTitle(feedQuery))
	}

	/**
	 * When filterAll is set, only the feeds "all" option is tracked; otherwise each tapped
	 * sub-filter is tracked and its tapped mark is cleared, so applying again does not resend it.
	 */
	fun applyFilter(mSelectedFilter: FilterItemSelected) {
		if (mSelectedFilter.filterAll) {
			trackFilter(FilterOption.FEEDS_FILTER_ALL)
		} else {
			if (mSelectedFilter.feedsMediaTypeFilter.tapped) {
				trackFilter(mSelectedFilter.feedsMediaTypeFilter)
				mSelectedFilter.feedsMediaTypeFilter.tapped = false
			}

			if (mSelectedFilter.feedsDateFilter.tapped) {
				trackFilter(mSelectedFilter.feedsDateFilter)
				mSelectedFilter.feedsDateFilter.tapped = false
			}
		}
	}

	/**
	 * Maps each option to an action name and parameters; options not listed send nothing.
	 */
	fun trackFilter(filterOption: FilterOption) {
		when (filterOption) {
			FilterOption.FILTER_TIME_DATE -> analytics.trackAction("Date Filter", EventParams().trackSearchEvent("Search successful"))
			FilterOption.FEED_FILTER_TIME_DATE -> analytics.trackAction("Date Filter", EventParams().trackFeedItem("Media Type filter"))
			FilterOption.FILTER_COVERAGE -> analytics.trackAction("Coverage Filter", EventParams().trackSearchEvent("Search successful"))
			FilterOption.FILTER_MEDIA_TYPE -> analytics.trackAction("Media Type Filter", EventParams().trackSearchEvent("Search successful"))
			FilterOption.FEED_FILTER_MEDIA_TYPE -> analytics.trackAction("Media Type Filter", EventParams().trackFeedItem("Media Type filter"))
			FilterOption.FILTER_ALL -> analytics.trackAction("All Filter", EventParams().trackSearchEvent("Search successful"))
			FilterOption.FEEDS_FILTER_ALL -> analytics.trackAction("All Filter", EventParams().trackFeedItem("Search successful"))
			FilterOption.FILTER_TOPICS -> analytics.trackAction("Search - Topics", EventParams().trackSearchEvent("Search successful"))
			else -> Unit
		}
	}

	fun trackIncludeOffBrief() {
		analytics.trackAction("Tap - Include Off-Brief", EventParams().trackSearchEvent("Search successful"))
	}

	fun trackSearchSuccessful() {
		analytics.trackAction("Search successful", EventParams().trackSearch())
	}

	/**
	 * Sends nothing when no sort option is stored.
	 */
	fun trackSortOption() {
		val sortOptionSelected = storageRepository.getSelectedSortOption()
		sortOptionSelected?.also {
			analytics.trackAction("Sort", EventParams().trackSearchEvent(eventLabel = it.sortOption.getDisplayName(context)))
		}
	}

	fun trackGroupBy(groupByOption: GroupByOption) {
		analytics.trackAction("Group", EventParams().trackReportEvent(eventLabel = groupByOption.getLabel(context)))
	}

	fun trackReportSummaryTap() {
		analytics.trackAction("Tap - Report Summary", EventParams().trackReports())
	}

	fun trackReportTitleTap() {
		analytics.trackAction("Tap - Report Title", EventParams().trackReports())
	}

	fun trackSortSelected(sortOptionSelected: SortSelection) {
		analytics.trackAction("Sort", EventParams().trackReportEvent(sortOptionSelected.sortOption.getDisplayName(context)))
	}

	fun setLoading(isLoading: Boolean) {
		// Uses value rather than postValue, so this must be called on the main thread.
		loading.value = isLoading
	}

	/**
	 * Fetches all stored media item ids and flags the matching items in place: with stored ids a
	 * and c and a list a, b, c, items a and c become saved. Flags are only set, never cleared, and
	 * the same list is then posted to feeds.
	 */
	fun markSavedFeeds(pagedList: PagedList<NewsFeed>) {
		disposables.add(reportRepository.getMediaItemIds().applySingleSchedulers(schedulers)
				.subscribeSingle({
					for (newsFeed in pagedList.listIterator()) {
						if (it.contains(newsFeed.mediaItemId)) {
							newsFeed.isDatabaseSaved = true
						}
					}
					feeds.postValue(pagedList)
				}))
	}

	/**
	 * An empty result posts 0; the empty error handler leaves the count unchanged.
	 */
	fun updateReportCount() {
		disposables.add(
				reportRepository.getAllReports().applySingleSchedulers(schedulers)
						.subscribeSingle({ reports ->
							if (!reports.isEmpty()) {
								reportCount.postValue(reports.size)
							} else {
								reportCount.postValue(0)
							}
						}
						) { })
	}

	/**
	 * Each item becomes headline, en dash, author, preposition, source name, then either a
	 * hyperlink suffix or the content rights message when isRestricted holds. Items are separated
	 * by a blank line, three middle dots and a blank line, added only once text exists. An empty
	 * map gives an empty string, and item order follows the map's iteration.
	 */
	fun buildShareText(selectedItems: Map<String, NewsFeed>, hasBroadcastPermission: Boolean): String {

		var shareText = ""
		for ((_, feed) in selectedItems) {
			if (!shareText.isBlank()) {
				shareText += "\n\n\u00b7\u00b7\u00b7\n\n"
			}
			shareText += feed.headline + "  \u2013  "
			shareText += feed.author + ' '
			shareText += context.getString(feed.preposition) + ' '
			shareText += feed.buildSourceName()
			shareText += if (!isRestricted(feed)) {
				feed.buildHyperlinkSuffix(hasBroadcastPermission)
			} else {
				"\n\n${context.getString(R.string.sharing_content_right_message)}"
			}
		}

		return shareText
	}

	/**
	 * A count of exactly 1 picks the single subject; any other count, including 0, picks the
	 * multiple one. A "shared by" label with the profile's display name is appended after a space
	 * when that name is not blank; a null or blank name leaves the subject label alone.
	 */
	fun buildShareSubject(selectedNum: Int): String {
		val sharedByLabel = with(storageRepository.getUserProfile()?.displayName) {
			if (!isNullOrBlank()) {
				context.getString(R.string.shared_by, this)
			} else this
		}

		val singleOrMultiLabel = if (selectedNum == 1) {
			context.getString(R.string.share_one_subject)

		} else {
			context.getString(R.string.share_multiple_subject)
		}
		if (sharedByLabel.isNullOrBlank()) {
			return singleOrMultiLabel
		}
		return singleOrMultiLabel + ' ' + sharedByLabel
	}

	/**
	 * All three checks must hold; missing contentRights makes the result false.
	 */
	fun isRestricted(newsFeed: NewsFeed): Boolean {
		return newsFeed.contentRights?.provider == "AFR"
				&& newsFeed.isPrint()
				&& newsFeed.contentRights?.restricted == true
	}

	fun canSearchOffBrief() = storageRepository.getUserPermissions().offBriefSearch

	fun canSearchOffBriefInternal() = storageRepository.getUserPermissions().offBriefSearchInternal

	enum class SaveState {
		INITIAL, SAVED, UNSAVED
	}

	enum class ReportListState {
		INITIAL, LIS_SAVED, LIS_UNSAVED
	}

	/**
	 * Values stored in each Report's restriction field by saveReports.
	 */
	companion object DEFAULTS {
		val notRestrictedFlag = 0
		val restrictedFlag = 1
	}
}
