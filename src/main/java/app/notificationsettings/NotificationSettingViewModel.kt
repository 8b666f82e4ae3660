/*
 * Runs the notification settings screen as one reactive loop. UI events pushed through dispatch
 * pass into a subject. The subject splits them by type into three transformers, which call the
 * fetch, master-toggle and feed-tile use cases. scan folds every result they emit through
 * mapResultToState into a new NotificationSettingState, which is posted to the state LiveData.
 * Use-case failures become failure results, so the loop keeps running, and each one is also posted
 * to the error LiveData. loadSubscriptions must run first to build the loop, and toggle successes
 * are reported to analytics.
 */
package app.notificationsettings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.feed4.FeedSubscriptionUpdater
import app.feed4.SubscriptionFetcher
import app.util.Event
import com.dalvitor.mediaportal.domain.models.Subscription
import com.dalvitor.mediaportal.presentation.settings.notification.NotificationSettingFragment
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import session.UpdateSubscriptionUseCase
import timber.log.Timber

class NotificationSettingViewModel @Inject constructor(
    private val getSubscriptionUseCase: SubscriptionFetcher,
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase,
    private val updateFeedSubscriptionUseCase: FeedSubscriptionUpdater,
    private val storageRepository: UserSessionStore,
    private val analytics: AnalyticsTracker
) : BaseViewModel() {
    /**
     * PublishSubject keeps no backlog, so events dispatched before loadSubscriptions subscribes
     * are dropped.
     */
    private val events = PublishSubject.create<NotificationSettingsEvents>()

    private val mutableState = MutableLiveData<NotificationSettingState>()

    val state: LiveData<NotificationSettingState> = mutableState

    private val mutableError = MutableLiveData<Event<Exception>>()

    val error: LiveData<Event<Exception>> = mutableError

    /**
     * dispatch to load subscription, full refresh
     */
    private val loadSubscriptionTransformer =
        ObservableTransformer<NotificationSettingsEvents.RefreshEvent, NotificationSettingsResult.SubscriptionResult> { action ->
            action.flatMap {
                // flatMap starts a fetch for each RefreshEvent without cancelling earlier ones, so
                // overlapping refreshes can interleave their results. Each fetch emits
                // SubscriptionLoading first, then success or failure.
                getSubscriptionUseCase.execute()
                    .map<NotificationSettingsResult.SubscriptionResult> { NotificationSettingsResult.SubscriptionResult.SubscriptionSuccess(it) as NotificationSettingsResult.SubscriptionResult }
                    .cast(NotificationSettingsResult.SubscriptionResult::class.java)
                    .onErrorReturn { e: Throwable ->
                        val exception = e as Exception
                        // The error is posted to the error LiveData and also returned as a result,
                        // so scan still sees the failure and resets the state.
                        mutableError.postValue(Event(exception))
                        // onErrorReturn turns the error into a normal item; otherwise the inner
                        // error would pass through flatMap and end the whole merged stream, and
                        // later events would go unhandled.
                        NotificationSettingsResult.SubscriptionResult.SubscriptionFailure(exception)
                    }
                    .startWith(NotificationSettingsResult.SubscriptionResult.SubscriptionLoading)
            }
        }

    /**
     * dispatch to update subscription
     */
    private val updateSubscriptionTransformer =
        ObservableTransformer<NotificationSettingsEvents.MasterToggleEvent, NotificationSettingsResult.ToggleResult> { action ->
            action.flatMap { event ->
                updateSubscriptionUseCase.updateSubscription(event.isActive)
                    .andThen(
                        Observable.just(
                            NotificationSettingsResult.ToggleResult.ToggleSuccess(
                                event.isActive
                            )
                        )
                    )
                    .cast(NotificationSettingsResult.ToggleResult::class.java)
                    .onErrorReturn { e: Throwable ->
                        val exception = e as Exception
                        // postValue is used because this runs on whatever thread the use case
                        // signals its error on.
                        mutableError.postValue(Event(exception))
                        // The failure carries the negated request, which is the switch's value
                        // before the tap. For example, turning push on (true) and failing yields
                        // ToggleFailure(false), which puts the master toggle back to off.
                        NotificationSettingsResult.ToggleResult.ToggleFailure(
                            !event.isActive,
                            exception
                        )
                    }
                    .startWith(NotificationSettingsResult.ToggleResult.ToggleIdle)
            }
        }

    /**
     * dispatch to update feed subscription
     */
    private val updateFeedSubscriptionTransformer =
        ObservableTransformer<NotificationSettingsEvents.FeedTileToggleEvent, NotificationSettingsResult.FeedTileResult> { action ->
            action.flatMap { event ->
                updateFeedSubscriptionUseCase.updateFeedSubscription(
                    event.savedSearchId,
                    event.isActive
                )
                    .map<NotificationSettingsResult.FeedTileResult> { output ->
                        NotificationSettingsResult.FeedTileResult.FeedTileSuccess(
                            subscription = output,
                            savedSearchId = event.savedSearchId,
                            position = event.position,
                            isActive = event.isActive
                        ) as NotificationSettingsResult.FeedTileResult
                    }
                    .cast(NotificationSettingsResult.FeedTileResult::class.java)
                    .onErrorReturn { e: Throwable ->
                        val exception = e as Exception
                        // Posted through the same error LiveData as the other two transformers.
                        mutableError.postValue(Event(exception))
                        // savedSearchId and position are kept so that only the tapped tile is
                        // reverted, with isActive negated back to its earlier value.
                        NotificationSettingsResult.FeedTileResult.FeedTileFailure(
                            savedSearchId = event.savedSearchId,
                            position = event.position,
                            isActive = !event.isActive,
                            error = exception
                        )
                    }
                    .startWith(NotificationSettingsResult.FeedTileResult.FeedTileLoading())
            }
        }

    /**
     * Read from storage on every access, not cached; it is null when the store has none.
     */
    val subscription: Subscription?
        get() = storageRepository.getSubscription()

    /**
     * Builds the event pipeline and adds its disposable to disposables, so each call adds another
     * subscription to events.
     */
    fun loadSubscriptions() {
        // Mutates the current state object in place rather than posting a new one; this does
        // nothing on the first load, when state has no value yet.
        state.value?.let {
            it.isToUpdateList = true
        }
        // Copies the stored feedSubscriptions into the current state, only when both a stored
        // subscription and a state exist.
        subscription?.let {
            state.value?.let { state ->
                state.feedSubscriptions = it.feedSubscriptions
            }
        }
        // startWith queues a RefreshEvent, so a fetch starts as soon as the loop is subscribed.
        // The inner publish shares one upstream among the three ofType branches.
        // replay(1).autoConnect() connects on the first subscriber. scan emits its empty seed
        // state first, then one state per result.
        disposables.add(
            events
                .startWith(Observable.just(NotificationSettingsEvents.RefreshEvent))
                .publish { shared ->
                    shared
                        .compose { action ->
                            action.publish { shared ->
                                Observable.merge(
                                    shared.ofType(NotificationSettingsEvents.RefreshEvent::class.java)
                                        .compose(loadSubscriptionTransformer),
                                    shared.ofType(NotificationSettingsEvents.MasterToggleEvent::class.java)
                                        .compose(updateSubscriptionTransformer),
                                    shared.ofType(NotificationSettingsEvents.FeedTileToggleEvent::class.java)
                                        .compose(updateFeedSubscriptionTransformer)
                                )
                            }
                        }
                }
                .replay(1)
                .autoConnect()
                .scan(NotificationSettingState()) { previousState: NotificationSettingState, result: NotificationSettingsResult ->
                    mapResultToState(previousState, result)
                }
                .observeOn(schedulers.mainThread())
                .subscribe(
                    { result: NotificationSettingState -> mutableState.postValue(result) },
                    { throwable: Throwable -> Timber.e(throwable) }
                )
        )
    }

    /**
     * Every event after the first refresh enters here and reaches the transformers only while a
     * loadSubscriptions pipeline is subscribed.
     */
    fun dispatch(event: NotificationSettingsEvents) {
        events.onNext(event)
    }

    /**
     * Maps each result to one state transition. A master toggle to on goes ToggleIdle →
     * withUpdatingSubscription, then ToggleSuccess(true) → withMasterToggle(true), or
     * ToggleFailure(false) → withMasterSubscription(false).
     */
    private fun mapResultToState(
        previousState: NotificationSettingState,
        result: NotificationSettingsResult
    ): NotificationSettingState {
        return when (result) {
            is NotificationSettingsResult.SubscriptionResult.SubscriptionLoading -> previousState.startLoading()
            is NotificationSettingsResult.SubscriptionResult.SubscriptionSuccess -> previousState.withSubscriptionData(
                result.subscription
            )

            is NotificationSettingsResult.SubscriptionResult.SubscriptionFailure -> previousState.reset()
            is NotificationSettingsResult.ToggleResult.ToggleIdle -> previousState.withUpdatingSubscription()
            is NotificationSettingsResult.ToggleResult.ToggleSuccess -> {
                // Analytics fire only on success, from inside scan, so loading and failure results
                // are never tracked.
                trackPushToggle(result.isActive)
                previousState.withMasterToggle(result.isActive)
            }

            is NotificationSettingsResult.ToggleResult.ToggleFailure -> previousState.withMasterSubscription(
                result.isActive
            )

            is NotificationSettingsResult.FeedTileResult.FeedTileLoading -> previousState.refresh()
            is NotificationSettingsResult.FeedTileResult.FeedTileSuccess -> {
                // Records the requested isActive, which on success is the tile's new value.
                trackFeedToggle(result.isActive)
                previousState.withSubscription(
                    result.subscription,
                    result.savedSearchId,
                    result.isActive
                )
            }

            is NotificationSettingsResult.FeedTileResult.FeedTileFailure -> previousState.withSavedSearchActive(
                result.savedSearchId,
                result.isActive
            )
        }
    }

    /**
     * Records the screen twice: once by its title, and once as a screen view with the fragment's
     * simple class name.
     */
    fun trackScreenView() {
        analytics.trackScreen("Notification Settings")
        analytics.logScreenView(
            "Notification Settings",
            NotificationSettingFragment::class.java.simpleName
        )
    }

    /**
     * Picks the ON or OFF action name from isOn; both carry the same screen name parameter.
     */
    fun trackFeedToggle(isOn: Boolean) {
        if (isOn) {
            analytics.trackAction(
                "Toggle - Feed notifications ON",
                EventParams().withScreenName("Notification Settings")
            )
        } else {
            analytics.trackAction(
                "Toggle - Feed notifications OFF",
                EventParams().withScreenName("Notification Settings")
            )
        }
    }

    /**
     * Same pattern as trackFeedToggle, for the master push toggle; called with the confirmed value
     * from ToggleSuccess.
     */
    fun trackPushToggle(isOn: Boolean) {
        if (isOn) {
            analytics.trackAction(
                "Toggle - Push notifications ON",
                EventParams().withScreenName("Notification Settings")
            )
        } else {
            analytics.trackAction(
                "Toggle - Push notifications OFF",
                EventParams().withScreenName("Notification Settings")
            )
        }
    }
}
