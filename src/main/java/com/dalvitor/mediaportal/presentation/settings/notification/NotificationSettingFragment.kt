/*
 * Shows a master notification switch and a list of per-feed subscriptions, both driven by
 * NotificationSettingState from the view model. Each resume reloads the subscriptions and
 * navigates up if pushNotification reports notifications disabled. Switch changes are sent as
 * MasterToggleEvent dispatches. A touch flag stops incoming state from overwriting a switch the
 * user has just touched. During the first two renders, the switch instead follows whether any feed
 * subscription is enabled.
 */
package com.dalvitor.mediaportal.presentation.settings.notification

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.base.BaseFragment
import app.notificationsettings.FeedSubscriptionAdapter
import app.notificationsettings.NotificationSettingState
import app.notificationsettings.NotificationSettingViewModel
import app.notificationsettings.NotificationSettingsEvents
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_notifications.*
import notifications.NotificationChecker
import timber.log.Timber
import app.util.EventObserver
import app.util.setVisibleOrGone

class NotificationSettingFragment : BaseFragment() {

    @Inject lateinit var pushNotification: NotificationChecker

    // Handlers
    private lateinit var feedNotificationAdapter: FeedSubscriptionAdapter
    /**
     * Set on ACTION_DOWN on the switch and cleared on each resume; while it is set, renderState
     * leaves the switch's checked state from masterSubscription alone.
     */
    private var userTouched = false
    /**
     * Counts renders; it is not reset anywhere in this class, so only the first two renders of
     * this fragment instance take the override in renderState.
     */
    private var initialLoadCount = 1

    // Constants
    override val layoutId = R.layout.fragment_notifications

    // VM
    private val viewModel: NotificationSettingViewModel by viewModels { viewModelFactory }

    override fun onResume() {
        super.onResume()

        viewModel.trackScreenView()

        // Navigation up is only requested; the subscriptions are still reloaded below.
        if (!pushNotification.areNotificationsEnabled()) {
            (context as MainActivity).onSupportNavigateUp()
        }

        userTouched = false
        viewModel.loadSubscriptions()
    }

    @SuppressLint("FragmentLiveDataObserve", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be built before the state observer is registered, because renderState calls
        // updateItems on this lateinit adapter.
        feedNotificationAdapter = FeedSubscriptionAdapter(viewModel, destroyDisposables)

        rv_feed_subscriptions.adapter = feedNotificationAdapter

        viewModel.state.observe(viewLifecycleOwner, Observer(::renderState))

        viewModel.error.observe(viewLifecycleOwner, EventObserver { error: Exception ->
            if (error !is NullPointerException) {
                errorComponent.showError(error)
            }
        })

        notificationSwitchView.findViewById<SwitchMaterial>(R.id.switchMaterial).setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                userTouched = true
            }

            // Passes the event on so the switch still toggles; when there is no view, the touch
            // counts as consumed.
            v?.onTouchEvent(event) ?: true
        }

        // Each emission dispatches the switch's current isChecked value rather than the emitted
        // item; stream errors are logged, and the subscription is disposed with
        // destroyDisposables.
        destroyDisposables.add(
            notificationSwitchView.checkedChanges2()
                .map { NotificationSettingsEvents.MasterToggleEvent(notificationSwitchView.isChecked) }
                .subscribe(viewModel::dispatch, Timber::e)
        )
    }

    private fun renderState(state: NotificationSettingState) {
        if (!userTouched) {
            notificationSwitchView.isChecked = state.masterSubscription
        }

        // The feed list group is shown only while the master subscription is on.
        groupFeedNotification.setVisibleOrGone(state.masterSubscription)

        if (state.isToUpdateList) {
            feedNotificationAdapter.updateItems(state.feedSubscriptions)
        }

        // During the first loads the master switch follows the feed subscriptions
        if (initialLoadCount <= 2) {
            // Unlike the guarded assignment above, this ignores userTouched. Render 1 moves the
            // count to 2 and render 2 moves it to 3, so later renders skip this block.
            notificationSwitchView.isChecked = state.feedSubscriptions.any { it.isSubscriptionEnabled }
            groupFeedNotification.setVisibleOrGone(state.feedSubscriptions.any { it.isSubscriptionEnabled })
            initialLoadCount += 1
        }

        progressBar.setVisibleOrGone(state.isLoading)
    }
}
