/*
 * Shows and edits one topic's email and push notification settings through a TopicViewModel kept
 * in the host activity's ViewModelStore, so other fragments of that activity share the same
 * instance. onCreate resets the shared settings, registers observers and starts loading the
 * selected topic's settings. The resulting NotificationSettingsState drives renderState, which
 * sets the two switches. The email switch's checked state shows or hides the filters and
 * recipients rows, and a tap on it sends a new or updated email notification through the view
 * model. onResume shows a banner that links to the device notification settings when notifications
 * are disabled.
 */
package com.dalvitor.mediaportal.presentation.main.topics.notifications

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.domain.models.Recipient
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationFilterListFragment
import app.base.BaseFragment
import app.topics.TopicViewModel
import app.domain.repository.UserSessionStore
import app.util.areNotificationsEnabled
import app.util.makeGone
import app.util.makeVisible
import app.util.safeNavigate
import app.topics.NotificationEvent
import app.topics.NotificationSettingsState
import notifications.TopicNotificationSettingsFragmentDirections
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_topic_email_notification_settings.*

class TopicEmailNotificationSettingsFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_topic_email_notification_settings
    private val appCompatActivity by lazy { activity as AppCompatActivity }

    // The store comes from ViewModelStoreSupplier, which returns the activity's store, so this
    // view model outlives the fragment and is shared with sibling fragments.
    private val viewModel: TopicViewModel by createViewModelLazy(
        TopicViewModel::class,
        ViewModelStoreSupplier(this),
        { viewModelFactory }
    )

    // Set from the "showEmailNotifOnly" argument in onViewCreated. When true, it hides the push
    // section and the notification banner and changes the title.
    private var emailOnly = false

    @Inject
    lateinit var storageRepository: UserSessionStore

    // Holds the data of the last Success state. While it is null, setEmailNotificationActive
    // builds a new notification instead of updating this one.
    private var emailNotification: EmailNotificationGetDetailResponse.EmailNotification? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Replaces any settings left in the shared view model with an empty filter set before this
        // topic loads, so the filter and recipient summaries start empty.
        viewModel.notificationSettings = (
            TopicNotificationSettings(
                TopicNotificationSettings.Filters()
            )
        )
        // LiveData delivers its current value when an observer is added, so clearing it here keeps
        // the observer below from rendering a stale state; renderState skips null.
        viewModel.getTopicSettingsState().value = null

        // Defaults are only applied when the location map is null or empty.
        if (viewModel.getLocationMap().isNullOrEmpty()) {
            viewModel.setBooleanFlagDefault()
        }

        // getSaveState2 may return null, in which case nothing is observed. The emitted value is
        // ignored: each emission re-sends the current settings data, and only when the state is
        // Success.
        viewModel.getSaveState2()?.observe(this) {

            viewModel.getTopicSettingsState().value?.let {
                if (it is NotificationSettingsState.Success)
                    viewModel.updateEmailNotification(it.data)

            }
        }

        viewModel.getTopicSettingsState().observe(this) { state ->
            state?.let { renderState(it) }
        }

        // Without a selected topic nothing loads, so the state stays null and the switches keep
        // their layout defaults.
        viewModel.selectedTopic.value?.let { viewModel.loadNotificationSettings(it) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume so the banner reflects any change made in the system settings screen
        // that its link opens.
        updateNotificationMessage()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // A missing bundle or key leaves emailOnly false.
        arguments?.let { emailOnly = it.getBoolean("showEmailNotifOnly") }

        updateActionBarTitle()
        observeAddedAsRecipient()
        updateEmailVisibility()
        setupSwitchListeners()
        observeViewModel()

        // When a state is already present, the switches are enabled only for Success, Empty and
        // Error. Loading and any other state disable them.
        viewModel.getTopicSettingsState().value?.let { topicSettingsState ->
            val enabled = when (topicSettingsState) {
                is NotificationSettingsState.Success -> true
                is NotificationSettingsState.Empty -> true
                is NotificationSettingsState.Error -> true
                else -> false
            }

            switchEmailNotification.isEnabled = enabled
            switchPushNotification.isEnabled = enabled
        }


        // Both rows start hidden. The email switch's change listener, set earlier in
        // setupSwitchListeners, shows them once the switch becomes checked, including when
        // renderState checks it.
        clEmailFiltersRow.makeGone()
        clEmailRecipientsRow.makeGone()

        switchPushNotification.setOnClickListener {
            onPushToggleClick()
        }

        clEmailFiltersRow.setOnClickListener {
            onFiltersRowClick()
        }

        clEmailRecipientsRow.setOnClickListener {
            onRecipientsRowClick()
        }

    }

    /**
     * Refresh the filters and recipients labels when they change and
     * handle results of email notification updates
     */
    private fun observeViewModel() {

        // Setting false before observing makes the observer fire right away, so the label is built
        // once from the current notificationSettings. Later emissions only trigger a rebuild,
        // because the emitted value is ignored.
        viewModel.getCancelEnabled().value = false
        viewModel.getCancelEnabled()
            .observe(viewLifecycleOwner) {
                updateFiltersLabel()
            }

        // Same pattern as above: the false value triggers an immediate rebuild of the recipients
        // label.
        viewModel.getFollowEnabled().value = false
        viewModel.getFollowEnabled()
            .observe(viewLifecycleOwner) {
                updateRecipientsLabel()
            }

        viewModel.emailState
            .observe(viewLifecycleOwner) { e -> renderEvent(e) }

        viewModel.getTopicStatus()
            .observe(viewLifecycleOwner) {
                viewModel.onTopicStatusChanged()
            }

    }


    /**
     * Render the loaded email notification settings of the topic
     */
    private fun renderState(state: NotificationSettingsState) {
        // Setting isChecked here also fires the email switch's change listener, so row visibility
        // follows the loaded flag. The click listener is not fired, so nothing is sent.
        when (state) {
            is NotificationSettingsState.Loading -> Unit

            is NotificationSettingsState.Success -> {
                this.emailNotification = state.data
                switchEmailNotification.isEnabled = true
                // The email switch is checked only when activeFlag is exactly 1. Any other value
                // leaves it unchecked and hides the rows.
                switchEmailNotification.isChecked = state.data.alertDetails.activeFlag == 1
                switchPushNotification.isEnabled = true
                viewModel.selectedTopic.value?.let {
                    switchPushNotification.isChecked = viewModel.isPushNotificationEnabled(it.topicId)
                }
            }

            is NotificationSettingsState.Error -> {
                viewModel.selectedTopic.value?.let {
                    // On error the push switch can only be turned on, never off, and the email
                    // switch keeps its current state.
                    if (viewModel.isPushNotificationEnabled(it.topicId))
                        switchPushNotification.isChecked = true
                }
                switchEmailNotification.isEnabled = true
                switchPushNotification.isEnabled = true
                errorComponent.showError(ApplicationException(null, state.msg))
            }

            is NotificationSettingsState.Empty -> {
                switchPushNotification.isEnabled = true
                viewModel.selectedTopic.value?.let {
                    if (viewModel.isPushNotificationEnabled(it.topicId)) {
                        switchPushNotification.isChecked = true
                    }
                }
                switchEmailNotification.isEnabled = true
                // An Empty state forces the email switch off, which hides the filter and recipient
                // rows through the change listener.
                if (switchEmailNotification.isChecked) switchEmailNotification.isChecked = false
            }

            else -> Unit
        }
    }

    /**
     * Show errors reported while updating the email notification
     */
    private fun renderEvent(event: NotificationEvent) {
        // Only Error events reach the user. Loading and every other event, including success,
        // produce no visible feedback.
        when (event) {
            is NotificationEvent.Loading -> Unit

            is NotificationEvent.Error -> errorComponent.showError(ApplicationException(null, event.msg))

            else -> Unit
        }
    }


    /**
     * "Added as recipient" label
     */
    private fun observeAddedAsRecipient() {
        // Reset to false and hide the label first, so a value left from another topic in the
        // shared view model is not shown before the load below completes.
        viewModel.getNotifyEnabled().value = false
        llAddedAsRecipient.makeGone()
        viewModel.getNotifyEnabled()
            .observe(viewLifecycleOwner) { added ->
                if (added) llAddedAsRecipient.makeVisible()
                else llAddedAsRecipient.makeGone()
            }

        viewModel.selectedTopic.value?.let { viewModel.loadTopicNotification(it.topicId) }
    }


    /**
     * Update ActionBar title depending on email-only state
     *
     * - Email-only: title = topic name
     * - Otherwise: title = "Manage notifications"
     */
    private fun updateActionBarTitle() {
        when (emailOnly) {
            // In email-only mode with no selected topic, the title is left unchanged.
            true -> viewModel.selectedTopic.value?.let { t -> appCompatActivity.supportActionBar?.title = t.topicName
            }
            else -> appCompatActivity.supportActionBar?.title = getString(R.string.manage_notifications)
        }
    }

    /**
     * Hide the push notification section and the email label when only
     * email notifications are shown
     */
    private fun updateEmailVisibility() {
        if (emailOnly) {
            clPushNotification.makeGone()
            tvEmailNotificationsLabel.makeGone()
        } else {
            clPushNotification.makeVisible()
            tvEmailNotificationsLabel.makeVisible()
        }
    }

    /**
     * Update status of "Notification Recipients" row depending on list of recipients
     */
    private fun updateRecipientsLabel() {
        // The summary names the first two recipients and counts the rest. For example, five
        // recipients A to E give "A, B and 3 others", and three give "A, B and 1 other". The zero
        // case only changes the text and leaves visibility unchanged.
        val recipients = viewModel.notificationSettings.alertDetails.recipients
        when (recipients.size) {
            0 -> tvSelectedRecipients.text = getString(R.string.none)
            1 -> {
                tvSelectedRecipients.isVisible = true
                tvSelectedRecipients.text = getRecipientLabel(recipients[0])
            }
            2 -> {
                tvSelectedRecipients.isVisible = true
                tvSelectedRecipients.text =
                    getRecipientLabel(recipients[0]) + " and " + getRecipientLabel(recipients[1])
            }
            3 -> {
                tvSelectedRecipients.isVisible = true
                tvSelectedRecipients.text =
                    getRecipientLabel(recipients[0]) + ", " + getRecipientLabel(recipients[1]) + " and 1 other"
            }
            else -> {
                tvSelectedRecipients.isVisible = true
                tvSelectedRecipients.text =
                    getRecipientLabel(recipients[0]) + ", " + getRecipientLabel(recipients[1]) + " and " + (recipients.size - 2) + " others"
            }
        }
    }

    /**
     * Update status of "Notification Filters" row depending on the active filters
     */
    private fun updateFiltersLabel() {
        // Only filter categories with at least one entry are counted, in the fixed order media
        // type, outlet, contact, location, sentiment.
        val filters = viewModel.notificationSettings.filters
        val notificationList = mutableListOf<TopicNotificationFilterListFragment.FilterType>()

        if (filters.mediaTypes.size > 0)
            notificationList.add(TopicNotificationFilterListFragment.FilterType.MEDIA_TYPE)

        if (filters.mediaOutlets.size > 0)
            notificationList.add(TopicNotificationFilterListFragment.FilterType.OUTLET)

        if (filters.contacts.size > 0)
            notificationList.add(TopicNotificationFilterListFragment.FilterType.CONTACT)

        if (filters.locations.size > 0)
            notificationList.add(TopicNotificationFilterListFragment.FilterType.LOCATION)

        if (filters.sentiments.size > 0)
            notificationList.add(TopicNotificationFilterListFragment.FilterType.SENTIMENT)

        // With the same pattern as the recipients label, active media type, location and sentiment
        // filters give "<media type label>, <location label> and 1 other".
        when (notificationList.size) {
            0 -> tvSelectedFilters.text = getString(R.string.none)
            1 -> {
                tvSelectedFilters.isVisible = true
                tvSelectedFilters.text = notificationList[0].label
            }
            2 -> {
                tvSelectedFilters.isVisible = true
                tvSelectedFilters.text =
                    (notificationList[0].label + " and " + notificationList[1].label)
            }
            3 -> {
                tvSelectedFilters.isVisible = true
                tvSelectedFilters.text =
                    (notificationList[0].label + ", " + notificationList[1].label + " and 1 other")
            }
            else -> {
                tvSelectedFilters.isVisible = true
                tvSelectedFilters.text =
                    (notificationList[0].label + ", " + notificationList[1].label + " and " + (notificationList.size - 2) + " others")
            }
        }
    }

    /**
     * Set listeners on email switch
     */
    private fun setupSwitchListeners() {
        // The change listener runs both for taps and for programmatic isChecked changes, so the
        // rows always match the switch. The separate click listener runs only on user taps, so
        // only taps send updates.
        switchEmailNotification.setOnCheckedChangeListener { _, isChecked ->
            when (isChecked) {
                true -> {
                    clEmailFiltersRow.isVisible = true
                    clEmailRecipientsRow.visibility = View.VISIBLE
                }
                else -> {
                    clEmailFiltersRow.isVisible = false
                    clEmailRecipientsRow.visibility = View.GONE
                }
            }
        }

        switchEmailNotification.setOnClickListener { onEmailToggleClick() }
    }


    private fun onEmailToggleClick() {
        // A CompoundButton toggles itself before its click listener runs, so isChecked already
        // holds the new value.
        setEmailNotificationActive(switchEmailNotification.isChecked)
    }

    private fun onPushToggleClick() {
        // Sends the push switch's new state for the selected topic. Nothing happens when no topic
        // is selected.
        viewModel.selectedTopic.value?.let { viewModel.setTopicSelected(it.topicId, switchPushNotification.isChecked) }
    }

    private fun onFiltersRowClick() {
        val action =
            TopicNotificationSettingsFragmentDirections.actionFiltersFragment()
        findNavController().safeNavigate(action)
    }

    private fun onRecipientsRowClick() {
        val action =
            TopicNotificationSettingsFragmentDirections.actionRecipientsFragment()
        findNavController().safeNavigate(action)
    }

    /**
     * Label for given recipient depending on whether they are internal or external
     */
    private fun getRecipientLabel(recipient: Recipient) = when (recipient.isExternal) {
        // External recipients are shown by email. Internal ones use the delivery user's display
        // name, or an empty string when there is no delivery user or no name.
        true -> recipient.email
        else -> recipient.deliveryUser?.displayName ?: ""
    }

    /**
     * Update visibility of "Notification Message" if notifications are disabled
     *
     * - link opens device notification settings screen
     */
    private fun updateNotificationMessage() {
        // Hidden first, so the banner stays hidden in email-only mode, when notifications are
        // enabled, and when the activity is null (null is not equal to false).
        viewNotificationMessage.makeGone()

        when {
            emailOnly -> Unit
            activity?.areNotificationsEnabled() == false -> {
                viewNotificationMessage.makeVisible()
                openSettingsLink.setOnClickListener { view1: View? ->
                    openNotificationSettings(requireContext())
                }
            }
            else -> Unit
        }
    }

    // There are three cases. With no loaded notification or no alert details, a new notification
    // is built from the topic and the stored user id. If the flag differs, the loaded object is
    // changed in place and re-sent. For example, a loaded activeFlag of 1 and an unchecked switch
    // set it to 0 and send it. If the flag matches, nothing is sent.
    private fun setEmailNotificationActive(checked: Boolean) {
        viewModel.selectedTopic.value?.let { topic ->
            when {
                emailNotification == null || emailNotification!!.alertDetails == null -> {
                    val topicId = topic.topicId
                    val topicName = topic.topicName
                    // userID is null when no profile is stored, and the notification is then built
                    // with a null userId.
                    val alerts = storageRepository.getUserProfile()?.userID
                    val topicName1 = topic.topicName
                    // The topic id is used both as the alert's topicId and, as a string, as
                    // newsFeedIds. The built object is not stored in emailNotification, which only
                    // changes when a Success state is rendered.
                    val notification = EmailNotificationGetDetailResponse.EmailNotification(
                        filters = EmailNotificationGetDetailResponse.Filters(userId = alerts, customerNumber = null,
                            savedSearchId = null, newsFeedIds = topic.topicId.toString()),
                        alertDetails = EmailNotificationGetDetailResponse.AlertDetail(
                            topicName = topicName,
                            userId = alerts,
                            activeFlag = if (checked) 1 else 0,
                            topicId = topicId,
                            immediateAlertTitle = topicName1,
                        )
                    )
                    viewModel.sendEmail(notification)
                }
                (if (checked) 1 else 0) != emailNotification?.alertDetails?.activeFlag -> {
                    emailNotification?.alertDetails?.activeFlag = if (checked) 1 else 0
                    emailNotification?.let { viewModel.sendEmail(it) }
                }
                else -> Unit
            }
        }
    }

    /**
     * Open device notification settings
     */
    @SuppressLint("ObsoleteSdkInt")
    fun openNotificationSettings(context: Context) {
        // Only the branch matching the running SDK fills in this intent: an action plus package
        // extras on API 21 and above, or the app-details screen for this package on older
        // versions.
        val intent = Intent()
        when {
            // For Android 8.0 Oreo and + devices, we can directly open the notification for our app
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            // for Lollipop devices we can direct open the notification for our app according to app uid
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra(
                    "app_uid", context.applicationInfo.uid
                )
            }
            else -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context.packageName)
            }
        }
        // startActivity throws ActivityNotFoundException when no activity handles the intent, and
        // it is not caught here.
        context.startActivity(intent)
    }

}
