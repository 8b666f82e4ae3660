/*
 * Shows the top-level topics with their email notification status, filling the list only once both
 * the topic order and the email notification settings from the activity-shared view model have
 * loaded. onViewCreated starts the settings load, builds the adapter and then observes two
 * LiveData streams. Each observer checks the other stream's current value and either requests the
 * missing load or calls showTopicsIfReady, so whichever arrives last fills the list. Tapping a
 * topic stores it as the selected topic and opens its notification settings through a deep link.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.emailNotifications

import app.topics.NotificationSettingsState
import adapter.OnTopicNotificationDisplayListener
import adapter.OnTopicSelectListener
import adapter.TopicsAdapter
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.removeSubTopics
import app.topics.TopicOrderState
import app.topics.TopicProvider
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible

class EmailNotificationsFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_email_notifications

    // Shared with the hosting activity
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

    /**
     * Assigned in setUpRecyclerView, which onViewCreated runs before observeViewModel, so the
     * observers that call showTopicsIfReady find it initialised.
     */
    private lateinit var topicsEmailNotificationsRvAdapter: TopicsAdapter

    private fun navigateToTopicNotificationSettings(){
        // Navigates by deep-link URI rather than by destination id, and only the exit animation is
        // set.
        findNavController().navigate(
            "android-app://com.dalvitor.mediaportal/topic-notification-settings/true".toUri(), navOptions {
                anim {
                    exit = R.anim.slide_out_right
                }
            }
        )
    }

    private fun observeViewModel() {
        observeLoading()
        observeResult()
    }


    private fun observeLoading() {
        viewModel.filteredAllTopics.observe(viewLifecycleOwner) { topicOrderState ->
            when (topicOrderState) {
                is TopicOrderState.Fetching -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeVisible()
                }
                is TopicOrderState.Content2 -> {
                    // Topics are ready. If the settings are already Content or Empty, the list is
                    // filled now. Otherwise the progress bar stays up and settings are requested,
                    // and observeResult fills the list when they arrive.
                    if(viewModel.emailNotifications.value is  NotificationSettingsState.Content ||  viewModel.emailNotifications.value is NotificationSettingsState.Empty){
                        viewModel.emailNotifications.value?.let { notificationState ->
                            showTopicsIfReady(topicOrderState, notificationState)
                        }
                    }else{
                        requireView().findViewById<FrameLayout>(R.id.progressBar).makeVisible()
                        viewModel.loadEmailNotifications()

                    }
                }

                is TopicOrderState.Empty -> {
                    // An empty topic order hides the progress bar and leaves the adapter's items
                    // unchanged.
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
                }

                is TopicOrderState.Error -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
                    errorComponent.showError(topicOrderState.exception)
                }
            }
        }
    }

    private fun observeResult() {
        viewModel.emailNotifications.observe(viewLifecycleOwner) { notificationState ->
            when (notificationState) {
                is NotificationSettingsState.Content, NotificationSettingsState.Empty -> {
                    // Settings are ready. If topics are not yet Content2, they are requested, and
                    // observeLoading completes the pair when they arrive.
                    if(viewModel.filteredAllTopics.value !is TopicOrderState.Content2){
                        viewModel.loadTopics()
                    }else{
                        viewModel.filteredAllTopics.value?.let { topicOrderState ->
                            showTopicsIfReady(topicOrderState, notificationState)
                        }
                    }
                }

                is NotificationSettingsState.Loading -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeVisible()
                }

                else -> Unit
            }
        }
    }


    // Fills the list only once both the topics and the notification settings have loaded
    private fun showTopicsIfReady(
        topicOrderState: TopicOrderState,
        notificationSettingsState: NotificationSettingsState,
    ) {
        // The list is filled only when the topics are Content and the notification state is
        // Content or Empty.
        if (topicOrderState !is TopicOrderState.Content2 ||
            (notificationSettingsState !is NotificationSettingsState.Content && notificationSettingsState !is NotificationSettingsState.Empty)) {
            return
        }
        requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
        // Copies topicOrder into a new list, so removeSubTopics strips sub-topics from the copy
        // and not from the list held in the view model's state.
        ArrayList(topicOrderState.topicOrder).apply {
            this.removeSubTopics()
            topicsEmailNotificationsRvAdapter.updateItems(this)
        }
    }

    private fun setUpRecyclerView() {
        topicsEmailNotificationsRvAdapter = TopicsAdapter(
            onTopicSelectListener = object : OnTopicSelectListener {
                override fun onTopicSelected(topicId: Int) {
                    // A topic id the view model cannot find is ignored, with no selection and no
                    // navigation.
                    viewModel.findTopicById(topicId)?.let {
                        // The topic is written to the shared selectedTopic before navigating, so
                        // it is already set when the settings screen opens.
                        viewModel.selectedTopic.value = it
                        navigateToTopicNotificationSettings()
                    }
                }
            },
            topicProvider = object : TopicProvider {
                // searchText is not used; sub-topics come only from getTopicOrders for the group
                // id.
                override fun getSubTopics(topicGroupId: Int, searchText: String): List<TopicOrderData> {
                    return viewModel.getTopicOrders(topicGroupId)
                }
            },
            onTopicNotificationDisplayListener = object : OnTopicNotificationDisplayListener {
                override fun hasEmailNotification(topicId: Int): Boolean {
                    return viewModel.hasEmailNotification(topicId)
                }

                override fun emailNotificationSummary(topicId: Int): String{
                    return viewModel.getEmailNotificationSummary(topicId, requireContext())
                }
            }
        )

        requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).adapter = topicsEmailNotificationsRvAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The settings load starts before the observers attach. Because the view model is shared
        // with the activity, LiveData hands each new observer its latest value, so already-loaded
        // data fills the list without a new fetch.
        viewModel.loadEmailNotifications()
        setUpRecyclerView()
        observeViewModel()
        // The progress overlay's background is made transparent, so content drawn under it stays
        // visible while loading.
        requireView().findViewById<FrameLayout>(R.id.progressBar).setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
    }
}
