package app.topics

import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import b9.g_2
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.DeliveryUserPermission
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.TopicCreateResponse
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.TopicSharedUser
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.Listing
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import app.factory.ReportListLoader2
import notifications.NotificationFilterState
import notifications.NotificationSettingsState
import app.report3.ReportSharingViewModel
import repository.OutletStore
import app.domain.repository.UserSessionStore
import app.topic.CreateTopicUseCase
import app.topic.DeliveryUsersUseCase
import app.topic.FilterStore
import app.topic.MediaOutletRepository
import app.topic.TopicGroupCreator
import app.topic.TopicsByFilterUseCase
import app.topic.TopicsConfigHolder
import app.topiccreate.TopicCreateViewModel
import u0.y_2
import app.util.Event
import util.Resource
import app.util.Result

class TopicViewModel : ReportSharingViewModel() {

	private lateinit var topicsByFilterUseCase: TopicsByFilterUseCase

	private lateinit var deliverySetUsersUseCase: DeliveryUsersUseCase

	private lateinit var contactRepository: TopicsConfigHolder

	private lateinit var topicCreateUseCase: CreateTopicUseCase

	private lateinit var topicRepository: UserSessionStore

	private lateinit var mediaOutletRepository: OutletStore

	private lateinit var outletRepository: MediaOutletRepository

	private lateinit var analytics2: AnalyticsTracker

	private lateinit var appContext: Context

	private lateinit var briefMapper: TopicGroupCreator

	private lateinit var filterRepository: FilterStore

	private var selectedGroup: TopicGroup? = null

	private var groupName: String? = null

	private lateinit var alertRepository: ReportListLoader2


	private lateinit var selectedTopic: MutableLiveData<Topic>

	private lateinit var topicDetail: MutableLiveData<TopicDetail>

	private var editMode = false

	private lateinit var greetingState: MutableLiveData<TopicGroupState>

	private lateinit var topicsList: MutableLiveData<List<Topic>>

	private lateinit var topicOrderState: MutableLiveData<TopicOrderState>

	private var locationMap: Map<String, List<Location>>? = null

	private lateinit var newsFeedListing: LiveData<Listing<NewsFeed>>
	private lateinit var newsFeedPagedList: LiveData<y_2<NewsFeed>>
	private lateinit var allTopicsListing: LiveData<Listing<NewsFeed>>
	private lateinit var allTopicsPagedList: LiveData<y_2<NewsFeed>>

	private lateinit var dataLoading: MutableLiveData<Boolean>

	private lateinit var isTopicUpdating: MutableLiveData<Boolean>

	private lateinit var createTopic: MutableLiveData<CreateTopic>
	private lateinit var isNameValid: MutableLiveData<Boolean>

	private lateinit var notificationState: MutableLiveData<NotificationSettingsState>
	private lateinit var notificationSettingsState: MutableLiveData<NotificationFilterState>

	private lateinit var notificationSettings: TopicNotificationSettings
	private lateinit var isEmailEnabled: MutableLiveData<Boolean>

	private lateinit var groupNameState: LiveData<Resource<String>>
	private lateinit var filterModeState: MutableLiveData<TopicUpdateState>
	private lateinit var selectedContacts: ArrayList<Contact>

	private lateinit var createTopicResult: MutableLiveData<Event<Boolean>>

	private lateinit var createTopicResultLive: LiveData<Event<Boolean>>


	private lateinit var contactsVisible: MutableLiveData<Event<Boolean>>

	private lateinit var deleteResult: LiveData<Event<Boolean>>

	private lateinit var deliveryUsers: List<DeliveryUser>

	enum class FilterMode {
		INCLUDE,
		EXCLUDE,
		NONE;

		// NONE maps to 0, so the codes do not follow declaration order.
		fun getIntValue(): Int {
			return when (this) {
				INCLUDE -> 1
				EXCLUDE -> 2
				NONE -> 0
			}

		}
	}

	enum class BriefScope {
		ALL_BRIEFS,
		INDIVIDUAL_BRIEFS;


		fun getIntValue2(): Int {
			return when (this) {
				ALL_BRIEFS -> 1
				INDIVIDUAL_BRIEFS -> 2
			}
		}
	}

	enum class CreateTopicMode {
		AUTOMATED,
		EMPTY;

		fun getAnalyticsName(): String {
			return when (this) {
				AUTOMATED -> "Tap - Create Topic Automated"
				EMPTY -> "Tap - Create Topic Empty"
			}
		}

		/**
		 * AUTOMATED maps to 1 and EMPTY to 0.
		 */
		fun getAutomatedFlag(): Int {
			return when (this) {
				AUTOMATED -> 1
				EMPTY -> 0
			}
		}
	}

	private enum class Greeting(private val greeting: String) {
		MORNING("Good morning"),
		AFTERNOON("Good afternoon"),
		EVENING("Good evening"),
		ELSE("Hello");

		fun getGreeting(): String {
			return greeting
		}
	}

	override fun onPullToRefresh(pullToRefresh: Boolean) {
		super.onPullToRefresh(pullToRefresh)
		// Both listings are refreshed; a listing that has not been produced yet is skipped.
		newsFeedListing.value?.refresh?.invoke()
		allTopicsListing.value?.refresh?.invoke()
	}

	fun createTopic() {

		val topic = getNewTopic()
		// The group id is only set when a group is selected and a new topic exists.
		selectedGroup?.let { group -> topic?.topicGroupId = group.id }
		topic?.let {

			this@TopicViewModel.disposables.a(
				topicCreateUseCase.execute(topic)
					.p(schedulers.io())
					.e { bj.a_2.d(it) }
					.r({ response: TopicCreateResponse ->
						if (response.success) {
							val topic = notificationsMapper.map(response.data.topicDetails)
							(getTopicsList().value as MutableList<Topic>?)?.add(topic)
							getDismissEvent().n(Result.Success(response.success))
							getCreateTopic().n(null)
							getAnalyticsTracker2().clear()

							getKeywordUpdates().n("")
							topicRepository.clearCreateTopic()
							// With no current group the new topic is placed by reordering the
							// ungrouped topics; otherwise it is moved into the current group.
							if (getCurrentGroup() == null) {
								updateTopicGroups(
									listOf(topic),
									action = TopicOrderAction.SORT_ORDER_MOVE_TOPICS
								)

							} else {
								moveTopicsToGroup(listOf(topic), getCurrentGroup())
							}
						} else {
							getDismissEvent().n(
								Result.Failed(
									getContext().getString(
										R.string.oops_something_went_wrong
									)
								)
							)
						}
					}, { error: Throwable ->
						val message = error.message.orEmpty()
						// A host-resolution failure is shown as a no-network message and anything
						// else as the generic error. An ApplicationException bypasses both and
						// reports its own message.
						val errorText =
							if (message.contains("Unable to resolve host")) getContext().getString(
								R.string.intercom_no_network_connection
							) else getContext().getString(
								R.string.oops_something_went_wrong
							)
						if (error is ApplicationException) {
							val errorString = error.errorMessage.toString()
							getDismissEvent().n(Result.FailedWithMessage(errorString))
						} else {
							getDismissEvent().n(Result.Error(errorText))
						}
					})
			)
		}
	}

	fun getGroupState(): MutableLiveData<TopicUpdateState> {
		return filterModeState
	}

	fun getNewCount(topicId: Int): Int {
		topicsList.value?.run {
			var count = 0
			// The loop never stops early, so if several topics share the id the last one's count
			// wins; no match or no list gives 0.
			forEach { if (it.topicId == topicId) count = it.topicNewCount }
			return count
		}
		return 0
	}

	fun getNotifyEnabled(): MutableLiveData<Boolean> {
		return isEmailEnabled
	}

	fun submitTopicAlert() {
		selectedTopic.value?.let { topic ->
			val filters = this.notificationSettings.filters
			// The selected filter values are sent as comma-separated lists
			var mediaTypeStr = ""
			// Joins the values with commas and no trailing separator, e.g. values 2 and 4 give
			// "2,4"; an empty list gives "". The location and sentiment loops below follow the
			// same rule.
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
					topicId = topic.topicId.toString(),
					sourceTypeCodeStr = mediaTypeStr,
					sentimentNameStr = sentimentStr,
					stateCodeList = locationStr
				)

			// Contacts go into the included or the excluded author list depending on the mode.
			// With FilterMode.NONE, or no contacts, neither list is set.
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

			// External recipients are sent by email address and internal ones by user id. An
			// internal recipient with no deliveryUser is dropped.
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
				topicRepository.getUserProfile()?.userID,
				topicDetails = topic.topicId,
				alertTypeId = 1,
				topicName = topic.topicName
			)
			// The recipient lists are only assigned when they have entries, so an empty list is
			// never set on the alert detail.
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
				// Submitting is posted before sendEmail, so observers see it before any result of
				// the send.
				notificationState.n(NotificationSettingsState.Submitting(emailNotification))
				sendEmail(emailNotification)
			}
		}
	}

	fun trackTopicItemsTap() {
		analytics2.trackAction(
			"Tap - Notifications",
			EventParams().withScreenName("Topic Items")
		)
	}

	fun loadDeliveryUsers(result: Boolean?) {
		deliveryUsers = topicRepository.getDeliveryUsers()
		this@TopicViewModel.disposables.a(
			deliverySetUsersUseCase.execute()
				.p(schedulers.io())
				.r({ users: List<DeliveryUser> ->
					setDeliveryUsers(users)
					topicRepository.setDeliveryUsers(users)
					// After the users reload, the caller's result is passed through unchanged; a
					// failed reload always reports false.
					getDeleteSuccess()?.n(result)
				}, { error: Throwable ->
					bj.a_2.d(error)
					getDeleteSuccess()?.n(false)
				})
		)
	}

	fun getSecondaryFeed(): LiveData<y_2<NewsFeed>> {
		return newsFeedPagedList
	}

	fun setRegionLocations(region: String, list: List<Location>?) {
		val tempList = this.getSelectedLocations().toMutableList()
		// The region's previously selected locations are removed before the new ones are added, so
		// re-picking a region replaces its entries. A null list just clears the region. If
		// locationMap is null the selection is left as it was.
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
				// Every id gets a trailing comma, e.g. state ids 3 and 5 give "3,5,"; an empty
				// selection gives "".
				var stateIds = ""
				tempList.forEach { location ->
					stateIds = stateIds + location.stateId + ","
				}
				topicDetail.value?.let {
					it.stateIdList = stateIds
					it.edited = true
				}
				stateIds
			} else {
				val stateIds = g_2().b().u(tempList)
				createTopic.value?.let {
					it.stateIdList = stateIds
					topicRepository.setCreateTopic(it)
				}
				stateIds
			}
		updateSearchHint(states)
		isTopicUpdating?.n(true)
	}

	fun getHeadlineFeed(): LiveData<y_2<NewsFeed>> {
		return allTopicsPagedList
	}

	/**
	 * tempList is the same list object as the notification filters' locations, so the removals and
	 * additions change the settings in place. Nothing changes and no update is signalled when
	 * locationMap is null.
	 */
	fun updateRegionLocations(region: String, list: List<Location>?) {
		val tempList = this.notificationSettings.filters.locations
		locationMap?.let { map ->
			map[region]?.let {
				for (location in it) {
					tempList.remove(location)
				}
			}
			list?.let { tempList.addAll(it) }
			isTopicUpdating?.n(true)
		}
	}

	fun trackCreateTopicTap() {
		analytics2.trackAction("Tap - Create Topic", EventParams().withScreenName("Topics"))
	}

	fun getGroupTopicCount(topicGroupId: Int): Int {
		val state = topicOrderState.value
		// A count is only available once the order state is Content2; any other state gives 0.
		return if (state is TopicOrderState.Content2) {
			state.countInGroup(topicGroupId)
		} else 0
	}

	fun buildFilterSections() {
		val creator = TopicCreateViewModel.FilterItem(appContext.getString(R.string.media_type))
		val outlet = TopicCreateViewModel.FilterItem(appContext.getString(R.string.outlet))
		val contact = TopicCreateViewModel.FilterItem(appContext.getString(R.string.contact))
		val location = TopicCreateViewModel.FilterItem(appContext.getString(R.string.location))
		val sentiment = TopicCreateViewModel.FilterItem(appContext.getString(R.string.sentiment))

		// Without a topic being created every section stays unset. The list order below is the
		// order passed to filterRepository.
		if (createTopic.value != null) {
			creator.isSet = !getSelectedMediaTypes().isEmpty()
			outlet.isSet = !getSelectedOutlets().isEmpty()
			contact.isSet = !(collectContacts().isEmpty())
			location.isSet = !getSelectedLocations().isEmpty()
			sentiment.isSet = !getSelectedSentiments().isEmpty()
		}

		val list = listOf(
			creator,
			outlet,
			contact,
			location,
			sentiment
		)
		filterRepository.update(list)
	}

	fun setShareUsers(userList: List<DeliveryUser>) {
		if (editMode) {
			topicDetail.value?.run {
				val users = ArrayList<TopicSharedUser>()

				for (user in userList) {
					// Any permission other than the ADMIN title, including an unknown one, becomes
					// VIEWER.
					val permission =
						if (user.permission == DeliveryUserPermission.ADMIN.title) DeliveryUserPermission.ADMIN.inValue
						else DeliveryUserPermission.VIEWER.inValue
					users.add(
						TopicSharedUser(
							userId = user.userId.toInt(),
							permissionId = permission,
							displayName = user.displayName,
							isNew = user.isNew
						)
					)
				}

				topicShareDetails = users
				edited = true
			}
		} else {
			// An empty user list is stored as "" rather than being serialised.
			val userListStr = if (!userList.isEmpty()) g_2().b().u(userList) else ""
			this.createTopic.value?.let {
				it.selectedSharedUsers = userListStr
				topicRepository.setCreateTopic(it)
			}
		}
		dataLoading?.n(true)
	}

	fun trackFiltersAdded() {
		analytics2.trackAction(
			"Topic Filters Added",
			EventParams().withScreenName("Topic Create")
		)
	}

	fun createGroup(groupName: String) {
		// The state is reset to Empty before the request, so observers do not keep a previous
		// group's result.
		greetingState.n(TopicGroupState.Empty)
		this@TopicViewModel.disposables.a(
			briefMapper.create(groupName)
				.p(schedulers.io())
				.r({ group: TopicGroup ->
					getTopicGroups().add(group)
					getMediaTypeData().n(TopicGroupState.Success(group))
				}, { error: Throwable ->
					getMediaTypeData().n(TopicGroupState.Failure(error as Exception))
				})
		)
	}

	fun getLoadingState2(): MutableLiveData<Boolean> {
		return isNameValid
	}

	fun getNotificationSettings(): TopicNotificationSettings {
		return notificationSettings
	}

	fun isEditMode(): Boolean {
		return editMode
	}
}
