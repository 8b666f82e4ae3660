/*
 * Shows a master push-notification switch above a list of topics, with the state held in an
 * activity-scoped TopicViewModel. onViewCreated requests the subscriptions, wires the switch and
 * the adapter, and then registers the observers. subscriberState and filteredAllTopics each check
 * the other when they change. Whichever finishes second calls updateTopicsList, which fills the
 * adapter only when the topics are Content2 and the outcome is Ready. Adapter callbacks read and
 * write each topic's selection and notification state through the view model.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.pushNotifications

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.removeSubTopics
import app.listeners.OnTopicNotificationDisplayListener
import app.listeners.OnTopicSelectListener
import app.onboarding.OnBoardingEvent
import app.topics.TopicOrderState
import app.topics.TopicProvider
import app.topics.TopicViewModel
import topics.ui.Outcome
import topics.ui.TopicOrderAdapter
import app.util.EventObserver
import app.util.makeGone
import app.util.makeVisible
import app.util.showNotificationAlert

class PushNotificationsFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_push_notifications
    /**
     * activityViewModels shares one instance with the other fragments of the host activity, so
     * loaded topics and subscriptions outlive this fragment's view.
     */
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }
    /**
     * Assigned in setupRecyclerView. onViewCreated runs that before setupObservers, so no observer
     * can reach updateTopicsList while this is still uninitialised.
     */
    private lateinit var topicsPushNotificationsRVAdapter: TopicOrderAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called before the observers exist. LiveData hands its latest value to a new observer, so
        // a result set in the meantime is still seen.
        viewModel.loadPushNotifications()
        setupPushSwitch()
        setupRecyclerView()
        setupObservers()
    }

    private fun setupPushSwitch() {
        val pushSwitch = requireView().findViewById<SwitchMaterial>(R.id.pushNotificationsSwitch)
        // Set before any listener is attached, so this initial state fires neither the click
        // handler nor the checked-change handler.
        pushSwitch.isChecked = viewModel.isMasterSubscription
        pushSwitch.setOnClickListener {
            // CompoundButton toggles itself before calling the click listener, so isChecked here
            // is already the new value. A programmatic change of isChecked does not reach this
            // handler.
            viewModel.onContactsAccessChanged(pushSwitch.isChecked)
        }

        val rvTopics =
            requireView().findViewById<RecyclerView>(R.id.rvTopicsPushNotifications)

        // Also runs when the settings dialog unchecks the switch, so the list hides with it.
        pushSwitch.setOnCheckedChangeListener { _, isChecked ->
            rvTopics.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // The checked-change listener was attached after the initial state was set, so the
        // starting visibility has to be applied here by hand.
        rvTopics.visibility = if (pushSwitch.isChecked) View.VISIBLE else View.GONE
    }

    private fun observeLoadingState() {
        viewModel.subscriberState.observe(viewLifecycleOwner) { outcome ->
            when (outcome) {
                is Outcome.Idle -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
                }

                is Outcome.Loading -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeVisible()
                }

                is Outcome.Ready -> {
                    // Topics are needed as well before the list can be shown
                    if (viewModel.filteredAllTopics.value !is TopicOrderState.Content2)
                        viewModel.loadTopics()
                    else
                        viewModel.filteredAllTopics.value?.let {
                            updateTopicsList(
                                it,
                                outcome
                            )
                        }
                }

                is Outcome.Failed -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
                    // A Failed outcome without an exception only hides the spinner.
                    outcome.exception?.let { errorComponent.showError(it) }
                }
            }
        }
    }

    private fun observeDialogEvents() {
        viewModel.previewState.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is OnBoardingEvent.OpenSettings -> {
                    // The first callback forces the switch off, which also hides the list through
                    // the switch's checked-change listener. The second only reports the
                    // device-settings tap.
                    this.showNotificationAlert({
                        requireView().findViewById<SwitchMaterial>(R.id.pushNotificationsSwitch).isChecked =
                            false
                    }, {
                        viewModel.trackDeviceSettingsTapped()
                    })
                }

                else -> {

                }
            }
        })

    }

    private fun setupObservers() {
        observeTopicsData()
        observeLoadingState()
        observeDialogEvents()
        // As on a topic's own settings screen: a switched topic is read again, so switching it back off finds its saved search.
        viewModel.getTopicStatus().observe(viewLifecycleOwner) { viewModel.onTopicStatusChanged() }
    }


    private fun setupRecyclerView() {

        val topicNotificationDisplayListener = object : OnTopicNotificationDisplayListener {
            override fun isNotificationEnabled(topicId: Int): Boolean {
                // Called by the adapter for each topic to draw its notification state.
                return viewModel.isPushNotificationEnabled(topicId)
            }
        }

        val topicSelectListener = object : OnTopicSelectListener {
            override fun onTopicSelected(topicId: Int, isSelected: Boolean) {
                viewModel.setTopicSelected(topicId, isSelected)
            }
        }

        val topicProvider = object: TopicProvider {
            // searchText is not used; sub-topics depend only on the group id.
            override fun getSubTopics(topicGroupId: Int, searchText: String): List<TopicOrderData> {
                return viewModel.getTopicOrders(topicGroupId)
            }
        }

        // The topic provider is passed as topicItemDisplayListener.
        topicsPushNotificationsRVAdapter = TopicOrderAdapter(
            topicNotificationDisplayListener = topicNotificationDisplayListener,
            topicItemDisplayListener = topicProvider,
            topicSelectListener = topicSelectListener
        )
        val rvTopics =
            requireView().findViewById<RecyclerView>(R.id.rvTopicsPushNotifications)
        rvTopics.adapter = topicsPushNotificationsRVAdapter
    }

    private fun observeTopicsData() {
        viewModel.filteredAllTopics.observe(viewLifecycleOwner) {
            when (it) {
                is TopicOrderState.Content2 -> {
                    // Subscriptions are needed as well before the list can be shown
                    if (viewModel.subscriberState.value !is Outcome.Ready &&
                        viewModel.subscriberState.value !is Outcome.Idle
                    )
                    // This branch runs for Loading, Failed or a null value, so topics arriving
                    // during a load or after a failure request the subscriptions again. With Idle,
                    // updateTopicsList is reached but does nothing, because it needs Ready.
                    viewModel.loadPushNotifications()
                    else
                    viewModel.subscriberState.value?.let { outcome ->
                        updateTopicsList(it, outcome)
                    }
                }

                is TopicOrderState.Empty -> {
                    // Empty only hides the spinner; rows already in the adapter stay as they were.
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
                }

                is TopicOrderState.Error -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
                    errorComponent.showError(it.exception)
                }

                is TopicOrderState.Fetching -> {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeVisible()
                }
            }
        }
    }


    // Fills the list only once both the topics and the subscriptions are loaded
    private fun updateTopicsList(
        it: TopicOrderState,
        outcome: Outcome
    ) {
        when (it) {
            is TopicOrderState.Content2 -> {
                // Any other outcome leaves the list untouched and the spinner as it is, waiting
                // for the subscriber observer to call back with Ready.
                if (outcome is Outcome.Ready) {
                    requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
                    // toMutableList makes a fresh list, so the sub-topic removal runs on a copy
                    // and not on the list held by the state.
                    val items = it.topicOrder.toMutableList()
                    items.removeSubTopics()
                    // The adapter receives the list after the sub-topics have been removed. It
                    // reaches sub-topics separately through the topic provider.
                    topicsPushNotificationsRVAdapter.updateItems(items)
                }
            }

            else -> {}
        }
    }
}
