package app.topics

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.domain.repository.UserSessionStore
import app.filter2.FilterSaver
import app.notifications.NotificationEvent
import app.notifications.NotificationState
import app.onboarding.OnBoardingEvent
import app.report3.ReportSharingViewModel
import app.settings.NotificationSettingsState
import app.topic.FilterStore
import app.topic.FiltersUseCase
import app.util.Event
import app.util.Resource
import app.util.Result
import app.util.SingleLiveEvent
import app.util.daysAgoIso
import app.util.defaultTimeZone
import app.util.formatDate
import app.util.formatDateRange
import app.util.nowIso8601
import com.google.gson.Gson
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.request.UserPreference
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.PreviousActivity
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import java.util.Calendar
import java.util.TreeMap

class TopicViewModel : ReportSharingViewModel() {

    private val analytics = existingInstance<AnalyticsTracker>()
    private val context = existingInstance<Context>()
    private val userSessionStore = existingInstance<UserSessionStore>()
    private val filterStore = existingInstance<FilterStore>()
    private val filtersUseCase = existingInstance<FiltersUseCase>()
    private val filterRepository = existingInstance<FilterSaver>()

    private val topicDetail = MutableLiveData<TopicDetail>()
    private val isBusy = MutableLiveData(false)


	private var editMode: Boolean = false

    private val topicsList = MutableLiveData<List<Topic>>()
    private var previousActivity: PreviousActivity? = null

    private val loadingState = MutableLiveData(UiState.IDLE)
    private val previousActivityState = MutableLiveData<TopicGroupState>()
    private val briefsEvent = SingleLiveEvent<Result<Boolean>>()
    private var allTopicsFilter: FilterItemSelected = FilterItemSelected()
    private val errorState = MutableLiveData<TopicOrderState>()

    private var locationMap: Map<String, List<Location>>? = null

    private val contactsState = MutableLiveData<String>()

    private var contactsData = MutableLiveData<List<Contact>>()

    private val createTopic = MutableLiveData<CreateTopic>()

    private val filterState = MutableLiveData<NotificationState>()
    private val contactSearchState = MutableLiveData<NotificationEvent>()
    private var emailNotifications = MutableLiveData<NotificationSettingsState>()

    private val loadingState2 = MutableLiveData<Event<OnBoardingEvent>>()
    private val errorState2 = MutableLiveData<Int>()
    private val copyLinkValue: LiveData<Event<String>> = MutableLiveData()
    private val stringResourceState = MutableLiveData<Resource<String>>()
    private val stringResourceData: LiveData<Resource<String>> = stringResourceState

	private enum class Greeting(val greeting: String) {

        MORNING("Good morning"), AFTERNOON("Good afternoon"), EVENING("Good evening"), ELSE("Hello")
    }

    fun applyFeedFilters() {

        val feedFilter = UserPreference.MoreFilter().apply {
            mediaOutlets = allTopicsFilter.selectedMediaOutlets
            contacts = allTopicsFilter.selectedContacts
        }
        feedFilter.sentiments = UserPreference.generateSentiments().apply {
            // A sentiment is selected only if its value appears among the apiValue of the selected
            // sentiments.
            forEach {
                it.selected = allTopicsFilter.selectedSentiments.map { it.apiValue }.contains(it.value)
            }
        }
        val selectedTopics = allTopicsFilter.feedScreenTopicsFilter.selectedTopics
        val topicIds = selectedTopics.map { it.id }.toMutableList()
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
        // Each preset sets the start offset passed to daysAgoIso and its "|published" value string
        // together, so change both as a pair. For filters that match no branch, date, startDate
        // and endDate stay null.
        when (filter) {
	        FilterItem.FILTER_ITEM_LAST_ACTIVE -> {
		        // startDate is null when previousActivity has not been set.
		        startDate = previousActivity?.previousActivity
		        endDate = nowIso8601()
		        date = UserPreference.DateValue(context.resources.getString(R.string.last_active), context.resources.getString(R.string.last_active), "-1|published", true)
	        }
	        FilterItem.FILTER_ITEM_TODAY -> {
		        startDate = daysAgoIso(0)
		        // Today ends at 23:59:29 in defaultTimeZone, and starts at daysAgoIso(0).
		        val ca = Calendar.getInstance(defaultTimeZone)
		        ca[Calendar.HOUR_OF_DAY] = 23
		        ca[Calendar.MINUTE] = 59
		        ca[Calendar.SECOND] = 29
		        endDate = formatDate(ca.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", defaultTimeZone)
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
	        // For a custom range the top-level startDate and endDate stay null. The bounds travel
	        // only inside DateValue, as "dd MMM yyyy hh:mm a" strings.
	        FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE -> {
		        val startDate1 = dateFilter.dateRange.startDate
		        val endDate1 = dateFilter.dateRange.endDate
		        val customDateTab = "Custom range (${formatDateRange(startDate1, endDate1)})"
		        val subTabText = formatDateRange(startDate1, endDate1)
		        val customDateValue = "${formatDateRange(startDate1, endDate1)}|published"
		        val startDateFormatted = formatDate(startDate1, "dd MMM yyyy hh:mm a")
		        val endDateFormatted = formatDate(endDate1, "dd MMM yyyy hh:mm a")
		        date = UserPreference.DateValue(customDateTab, subTabText, customDateValue, true, isCustomDateSelection = true, startDate = startDateFormatted, endDate = endDateFormatted)
	        }
	        else -> {}
        }

        // When locationMap is null, feedFilter.locations is left as it was.
        locationMap?.let {
            val filteredMap = it.filterValues { it.isNotEmpty() }
	        // Empty location groups are dropped first, then the rest are sorted by key in natural
	        // String order.
	        val sortedLocationsMap = TreeMap(filteredMap)
            feedFilter.locations = sortedLocationsMap

            // Store "Others" under a lower-case key
            val ohtersKey = "Others"
            val othersValue = sortedLocationsMap.remove(ohtersKey)
            if (othersValue != null) {
                feedFilter.locations[ohtersKey.lowercase()] = othersValue
            }
            // A location counts as selected when any selected location has the same state. Only
            // state is compared.
            feedFilter.locations.forEach { map ->
                map.value.forEach { location1 ->
                    location1.selected = allTopicsFilter.selectedLocations.any { location1.state == it.state }
                }
            }
        }

        val feedFilter2 = UserPreference.FeedFilter(topicIds, topicLocations, date, "published", startDate, endDate, feedFilter)
        val preference = UserPreference(feedFilter = feedFilter2)
	    // The save runs on the io scheduler and its subscription is kept in disposables. Errors
	    // are only printed, so callers get no failure signal.
	    disposables.add(filterRepository.save(preference).subscribeOn(schedulers.io()).doOnError { it.printStackTrace() }.subscribe())
    }

    fun getContactsData(): MutableLiveData<List<Contact>> {

        return contactsData
    }

    fun hasNewSharedUser(): Boolean {

	    // True only when the share list is non-empty and at least one entry has isNew false. A
	    // missing topicDetail gives false.
	    return !topicDetail.value?.topicShareDetails.isNullOrEmpty() && topicDetail.value?.topicShareDetails?.any { !it.isNew } ?: false
    }

    fun getContext(): Context {

	    return context
    }

    /**
     * Returns a new list on each call, in this fixed order.
     */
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

    fun getEmailNotifications() = emailNotifications

    fun getNewCountData() = errorState2

	fun clearContacts() {

		// Sets an empty list rather than null, so observers receive an empty list.
		contactsData.value = ArrayList()
	}

    fun getCreateTopicValue() = createTopic

    fun getLoadingState() = loadingState

    /**
     * Adds up topicNewCount over the topics in this group. Gives 0 when topicsList has no value or
     * no topic matches.
     */
    fun getNewTopicCount(topicGroupId: Int): Int {
        var count = 0
	    topicsList.value?.forEach {
		    if (it.topicGroupId == topicGroupId) {
			    count += it.topicNewCount
		    }
	    }
        return count
    }

    fun getEmailState() = contactSearchState

    fun refreshFilters() {

        // Stores allTopicsFilter as JSON of its map form.
        userSessionStore.setProspectId(Gson().toJson(allTopicsFilter.toMap()))
    }

    fun trackTopicsTap() {

        analytics.trackAction("Tap - Topics", EventParams().withScreenName("Topics"))
    }

	fun resetSelection() {

		briefsEvent.value = null
		createTopic.value = null
		userSessionStore.resetSubscription()
	}

	fun getMediaTypeData() = previousActivityState

    fun getGreetingText() = contactsState

    fun getTopicOrderLive() = errorState

	fun getTopicStatus() = filterState

    fun setMediaTypes(mediaTypeList: List<MediaType>) {

        // Builds a comma-joined list of values. For values 1 and 3 the loop gives "1,3," and the
        // trailing comma is then dropped, giving "1,3". An empty list gives "".
        val totalMediaTypes: StringBuilder = StringBuilder()
        mediaTypeList.listIterator().forEach {
            totalMediaTypes.append(it.value).append(",")
        }
        var selectedMediaTypes: String = totalMediaTypes.toString()
        if (mediaTypeList.isNotEmpty() && selectedMediaTypes.endsWith(",")) {
            selectedMediaTypes = selectedMediaTypes.dropLast(1)
        }

		// In edit mode the value goes to the loaded topic detail. Otherwise it goes into the
		// pending topic and is persisted. If neither holds a value, nothing is written.
		if (editMode) {
			topicDetail.value?.mediaTypeIdList = selectedMediaTypes
		} else {
			createTopic.value?.let {
				it.mediaTypes = selectedMediaTypes
				userSessionStore.setCreateTopic(it)
			}
		}

        isBusy.value = true

            val filterList = filtersUseCase.getFilters()
            // This needs getFilters to return at least one entry, or an index exception is thrown.
            // The first filter is marked set only when some media type was chosen.
            filterList[0].isSet = selectedMediaTypes.isNotEmpty()
		    filterStore.set(filterList)
    }

    fun trackTopicTap() {

        analytics.trackAction("Tap - Topic", EventParams().withScreenName("Topic Items"))
    }

    enum class FilterMode {

        INCLUDE, EXCLUDE, NONE;

        /**
         * The int values do not follow declaration order: NONE is declared last but maps to 0. Do
         * not replace these with ordinal.
         */
        fun getIntValue() = when(this) {
            INCLUDE -> 1
            EXCLUDE -> 2
            NONE -> 0
        }
    }

    enum class TopicVisibility {

        PRIVATE, SHARED;

        fun getAnalyticsName() = when(this) {
            PRIVATE -> "Topic Private"
            SHARED -> "Topic Shared"
        }

        /**
         * The values start at 1, so they are not the ordinal.
         */
        fun getVisibilityValue() = when(this) {
            PRIVATE -> 1
            SHARED -> 2
        }
    }

    enum class BriefScope {

        ALL_BRIEFS, INDIVIDUAL_BRIEFS;

        /**
         * The values start at 1, so they are not the ordinal.
         */
        fun getIntValue() = when(this) {
            ALL_BRIEFS -> 1
            INDIVIDUAL_BRIEFS -> 2
        }
    }

    enum class CreateTopicMode {

        AUTOMATED, EMPTY;

        fun getAnalyticsName() = when(this) {
            AUTOMATED -> "Tap - Create Topic Automated"
            EMPTY -> "Tap - Create Topic Empty"
        }

        /**
         * AUTOMATED maps to 1 although its ordinal is 0, so ordinal cannot stand in for this flag.
         */
        fun getAutomatedFlag(): Int = when(this) {
            AUTOMATED -> 1
            EMPTY -> 0
        }
    }
}
