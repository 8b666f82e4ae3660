/*
 * Drives a settings screen by turning state-change signals, logout requests and tap callbacks into
 * LiveData for the view and into analytics calls. bindEvents seeds the event stream with an idle
 * signal. Idle signals load contact details, and syncing signals push a subscription change. The
 * results are folded by mapResultToState into one SettingsAccountState. logout reports progress
 * through state and clears several local repositories. Failures from either transformer are also
 * posted to error. Every subscription goes into disposables, so it is released with the view
 * model.
 */
package app.settings

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvitor.mediaportal.presentation.settings.SettingsFragment
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.contact.SchedulerProvider
import app.domain.repository.FeedRepository
import app.domain.repository.RecentSearchRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.ReportOptionRepository
import app.domain.repository.UserSessionStore
import app.util.Event
import app.util.applySchedulers
import app.util.subscribeCompletable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.PublishSubject
import session.LogoutUseCase
import session.UpdateSubscriptionUseCase
import subscription.ProviderSubscriptionSaver
import subscription.SubscriptionStatusFetcher
import timber.log.Timber
import javax.inject.Inject

class SettingsViewModel @Inject constructor(
        private val logoutUseCase: LogoutUseCase,
        private val settingsUseCase: SchedulerProvider,
        private val updateSubscriptionUseCase: UpdateSubscriptionUseCase,
        private val analytics: AnalyticsTracker,
        private val reportRepository: ReportLocalRepository,
        private val recentSearchRepository: RecentSearchRepository,
        private val reportOptionRepository: ReportOptionRepository,
        private val feedIdsRepositories: FeedRepository,
        private val storageRepository: UserSessionStore,
        private val getAFRSubscriptionStatusUseCase: SubscriptionStatusFetcher,
        private val updateAFRSubscriptionUseCase: ProviderSubscriptionSaver,
        private val context: Context
) : BaseViewModel() {

    /**
     * Input stream for bindEvents: IdleState and SyncingState values pushed here are routed to the
     * matching transformer.
     */
    private val eventsSubject = PublishSubject.create<SyncState>()

    /**
     * Carries the logout outcome: LoadingResult first, then CancelledResult or FailureResult.
     */
    private val stateLiveData = MutableLiveData<ContactResult>()
    val state: LiveData<ContactResult> = stateLiveData

    private val accountStateLiveData = MutableLiveData<SettingsAccountState>()
    val accountState: LiveData<SettingsAccountState> = accountStateLiveData

    /**
     * Errors are wrapped in Event so that each one can be handled once per delivery.
     */
    private val errorLiveData = MutableLiveData<Event<Exception>>()
    val error: LiveData<Event<Exception>> = errorLiveData

    /**
     * For each IdleState, this emits ContactCleared first, then either ContactSelected with the
     * loaded detail or ContactFailed. A failed load does not end the outer stream, so a later
     * IdleState can retry.
     */
    private val contactDetailTransformer: ObservableTransformer<SyncState.IdleState, SettingsEvent.ContactEvent> = ObservableTransformer { events ->
        events.flatMap {
            settingsUseCase.loadContactDetail()
                    .map { SettingsEvent.ContactEvent.ContactSelected(it) }
                    .cast<SettingsEvent.ContactEvent>(SettingsEvent.ContactEvent::class.java)
                    .onErrorReturn {
                        val error = it as Exception
                        // postValue is used because this callback may run off the main thread.
                        errorLiveData.postValue(Event(error))
                        SettingsEvent.ContactEvent.ContactFailed(error)
                    }
                    .startWith(SettingsEvent.ContactEvent.ContactCleared)
        }
    }

    /**
     * For each SyncingState, this emits ActiveReset first, then ActiveChanged once
     * updateSubscription completes, or ActiveFailed on error.
     */
    private val subscriptionTransformer: ObservableTransformer<SyncState.SyncingState, SettingsEvent.ActiveEvent> = ObservableTransformer { events ->
        events.flatMap { idle ->
            updateSubscriptionUseCase.updateSubscription(idle.active)
                    .andThen(Observable.just(SettingsEvent.ActiveEvent.ActiveChanged(idle.active)))
                    .cast<SettingsEvent.ActiveEvent>(SettingsEvent.ActiveEvent::class.java)
                    .onErrorReturn {
                        val error = it as Exception
                        errorLiveData.postValue(Event(error))
                        // The failure carries the opposite of the requested flag. For example, a
                        // request for true that fails yields ActiveFailed(false, error).
                        SettingsEvent.ActiveEvent.ActiveFailed(!idle.active, error)
                    }
                    .startWith(SettingsEvent.ActiveEvent.ActiveReset)
        }
    }

    /**
     * Like the three methods below, this calls a repository clear or delete, runs it on the
     * schedulers from applySchedulers and ignores the result. Its Disposable is kept in
     * disposables.
     */
    private fun loadReportOptions() {
        disposables.add(
                reportOptionRepository.clearReportOptions()
                        .applySchedulers(schedulers)
                        .subscribeCompletable(onSuccess = {})
        )
    }

    private fun loadFeedIds() {
        disposables.add(
                feedIdsRepositories.deleteAllFeeds()
                        .applySchedulers(schedulers)
                        .subscribeCompletable(onSuccess = {})
        )
    }

    private fun loadReports() {
        disposables.add(
                reportRepository.clearReports()
                        .applySchedulers(schedulers)
                        .subscribeCompletable(onSuccess = {})
        )
    }

    private fun loadRecentSearches() {
        disposables.add(
                recentSearchRepository.clearRecentSearches()
                        .applySchedulers(schedulers)
                        .subscribeCompletable(onSuccess = {})
        )
    }

    /**
     * Reducer used by scan in bindEvents. Example: from the default state, ContactCleared gives
     * withLoadingStarted, then ContactSelected gives withContactDetail(detail). Each ActiveEvent
     * branch returns withLoadingStarted.
     */
    private fun mapResultToState(
            previousState: SettingsAccountState,
            result: SettingsEvent
    ): SettingsAccountState = when (result) {
        is SettingsEvent.ContactEvent.ContactCleared -> previousState.withLoadingStarted()

        is SettingsEvent.ContactEvent.ContactSelected -> previousState.withContactDetail(result.contactDetail)

        is SettingsEvent.ContactEvent.ContactFailed -> previousState.withLoadingFinished()

        is SettingsEvent.ActiveEvent.ActiveReset -> previousState.withLoadingStarted()

        is SettingsEvent.ActiveEvent.ActiveChanged -> previousState.withLoadingStarted()

        is SettingsEvent.ActiveEvent.ActiveFailed -> previousState.withLoadingStarted()
    }

    /** Logs out the user */
    fun logout() {

        // Because onErrorReturn turns a failed logout into FailureResult and the stream then
        // completes, the doOnComplete block runs after both outcomes.
        logoutUseCase.logout()
                .andThen(Observable.just(ContactResult.CancelledResult))
                .cast(ContactResult::class.java)
                .onErrorReturn { ContactResult.FailureResult(it as Exception) }
                .doOnComplete {
                    // These calls run inside doOnComplete, before the final completion reaches the
                    // subscriber. Each cleanup subscribes on its own and is not awaited.
                    trackLogoutTap()
                    loadReports()
                    loadRecentSearches()
                    loadReportOptions()
                    loadFeedIds()
                    storageRepository.resetSubscription()
                }
                .startWith(ContactResult.LoadingResult)
                .observeOn(schedulers.mainThread())
                .subscribe({ stateLiveData.value = it }, { Timber.e(it) })
                .let { disposables.add(it) }
    }

    /**
     * Subscribes once to build the account-state pipeline. The scan seed SettingsAccountState() is
     * emitted before any event result.
     */
    fun bindEvents() {
        // The initial idle event triggers loading of the contact details.
        eventsSubject.startWith(Observable.just(SyncState.IdleState))
                .publish { shared ->
                    shared.compose<SettingsEvent> { upstream ->
                        upstream.publish { actions ->
                            Observable.merge(
                                    actions.ofType(SyncState.IdleState::class.java).compose(contactDetailTransformer),
                                    actions.ofType(SyncState.SyncingState::class.java).compose(subscriptionTransformer)
                            )
                        }
                    }
                }
                .replay(1)
                .autoConnect()
                .scan(
                        SettingsAccountState(),
                        { state, changes -> mapResultToState(state, changes) }
                )
                .observeOn(schedulers.mainThread())
                .subscribe({ accountStateLiveData.value = it }, { Timber.e(it) })
                .let { disposables.add(it) }
    }

    /**
     * Each track method sends a fixed action name with the screen name "Settings".
     */
    fun trackContactTeamEmailTap() {
        analytics.trackAction("Tap - Acme Team Email", EventParams().withScreenName("Settings"))
    }

    fun trackContactTeamNumberTap() {
        analytics.trackAction("Tap - Acme Team Number", EventParams().withScreenName("Settings"))
    }

    /**
     * The on flag chooses between the On and Off action names.
     */
    fun trackImagesInFeedViewToggle(on: Boolean) {
        if (on) {
            analytics.trackAction("Images in Feed View - On", EventParams().withScreenName("Settings"))
        } else {
            analytics.trackAction("Images in Feed View - Off", EventParams().withScreenName("Settings"))
        }
    }

    /**
     * Reports the screen twice: once by name and once with SettingsFragment's simple class name.
     */
    fun trackScreenView() {
        analytics.trackScreen("Settings")
        analytics.logScreenView("Settings", SettingsFragment::class.java.simpleName)
    }

    fun trackLearnSiteTap() {
        analytics.trackAction("Tap - Learn Site", EventParams().withScreenName("Settings"))
    }

    /**
     * Also called from the logout completion block, so a tap that leads to logout is reported once
     * there.
     */
    fun trackLogoutTap() {
        analytics.trackAction("Tap - Logout", EventParams().withScreenName("Settings"))
    }

    fun trackRateAppTap() {
        analytics.trackAction("Tap - Rate App", EventParams().withScreenName("Settings"))
    }

    fun trackSubscriptionsTap() {
        analytics.trackAction("Tap - Subscriptions", EventParams().withScreenName("Settings"))
    }
}
