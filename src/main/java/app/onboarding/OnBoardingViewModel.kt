/*
 * Drives the onboarding screen. Notification choices go through applyNotificationSetting, which
 * clears stored user data, saves the choice, requests a subscription update, marks onboarding
 * complete and posts Completed to state. If the user turns notifications on while the system
 * reports them disabled, OpenSettings is posted instead, so the screen can send the user to device
 * settings. The remaining click handlers only send analytics actions tagged with the onboarding
 * screen name.
 */
package app.onboarding

import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.startup2.FeedSubscriptionInitializer
import app.startup2.FeedSubscriptionSync
import app.topic.TopicsUseCase2
import app.util.Event
import app.feed4.FeedSync
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingActivity
import javax.inject.Inject
import notifications.NotificationChecker
import session.UpdateSubscriptionUseCase

class OnBoardingViewModel @Inject constructor(
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase,
    private val storageRepository: UserSessionStore,
    private val pushNotification: NotificationChecker,
    private val analytics: AnalyticsTracker,
    private val turnOffFeedsNotificationUseCase: FeedSubscriptionSync,
    private val migrateFeedsToTopicsUseCase: TopicsUseCase2,
    private val fetchFeedsSubscriptionsUseCase: FeedSync,
    private val turnOffFeedsNotificationSettingsUseCase: FeedSubscriptionInitializer
) : BaseViewModel() {

    /**
     * state is the same object as mutableState, and applyNotificationSetting and
     * onNotificationToggled set their values through it.
     */
    private val mutableState = MutableLiveData<Event<OnBoardingEvent>>()
    val state: MutableLiveData<Event<OnBoardingEvent>> = mutableState

    private var feedTiles: MutableList<FeedTile> = ArrayList()

    /**
     * The flag is stored after the user data and settings are cleared. Onboarding is marked complete
     * and Completed is emitted on every call.
     */
    private fun applyNotificationSetting(enabled: Boolean) {
        storageRepository.clearUserData()
        storageRepository.resetSettings()
        storageRepository.setSearchActive(enabled)

        // The single update Completable is wrapped in Completable.merge and subscribed with no
        // callbacks, so its completion or error is not handled here.
        updateSubscriptionUseCase.updateSubscriptionIfNeeded(enabled)
            .let { io.reactivex.Completable.merge(listOf(it)) }
            .subscribe()
        markOnboardingShown()
        state.value = Event(OnBoardingEvent.Completed)
    }

    /**
     * Only sets the completion flag, and applyNotificationSetting also calls it.
     */
    fun markOnboardingShown() {
        storageRepository.setIsOnboardingComplete(true)
    }

    /**
     * Stores whatever the system currently reports, true or false, and onboarding completes either
     * way.
     */
    fun enableNotifications() {
        applyNotificationSetting(pushNotification.areNotificationsEnabled())
    }

    /**
     * Trace: enabled=true with system notifications on leads to applyNotificationSetting(true) and
     * Completed. enabled=true with them off posts only OpenSettings and stores nothing.
     * enabled=false leads to applyNotificationSetting(false).
     */
    fun onNotificationToggled(enabled: Boolean) {
        if (enabled) {
            if (pushNotification.areNotificationsEnabled()) {
                applyNotificationSetting(true)
            } else {
                state.value = Event(OnBoardingEvent.OpenSettings)
            }
        } else {
            applyNotificationSetting(false)
        }
    }

    /**
     * Stores true without checking the system notification state.
     */
    fun allowNotifications() {
        applyNotificationSetting(true)
    }

    fun onDeviceSettingsClicked() {
        analytics.trackAction(
            "Tap - Device settings from prompt",
            EventParams().withScreenName("Onboarding Screen")
        )
    }

    fun onGotItClicked() {
        analytics.trackAction(
            "Got It!",
            EventParams().withScreenName("Onboarding Screen")
        )
    }

    fun onGetStartedClicked() {
        analytics.trackAction(
            "Lets Get Started",
            EventParams().withScreenName("Onboarding Screen")
        )
    }

    fun onNotificationsOffClicked() {
        analytics.trackAction(
            "Notifications off",
            EventParams().withScreenName("Onboarding Screen")
        )
    }

    /**
     * Logs the screen view with the activity class's simple name as the screen class.
     */
    fun trackScreenView() {
        val simpleName = OnBoardingActivity::class.java.simpleName
        analytics.logScreenView(
            "Onboarding Screen",
            simpleName
        )
    }

    fun onSkipShareClicked() {
        analytics.trackAction(
            "skip screen - Share",
            EventParams().withScreenName("Onboarding Screen")
        )
    }

    fun onSkipOrganiseClicked() {
        analytics.trackAction(
            "skip screen - Organise",
            EventParams().withScreenName("Onboarding Screen")
        )
    }

}
