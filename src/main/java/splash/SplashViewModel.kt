/*
 * Drives the splash screen. checkAppLaunch runs the startup check, optionally held to at least one
 * second, and posts its result as a SplashEvent. On an error with code "0" it falls back to stored
 * credentials and biometric capability, and picks the next screen through SplashUiState flags.
 * checkAccountStatus and logout are separate flows, and each writes to its own LiveData. Every
 * subscription is added to the inherited disposables and observed on the main thread, so results
 * are written with value.
 */
package splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.navigation.directions.BiometricStatus
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import app.domain.repository.RecentSearchRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.ReportOptionRepository
import app.domain.repository.UserSessionStore
import session.AccountStatusRefresher
import session.LogoutUseCase
import app.settings.ContactResult
import app.startup2.AppStartupUseCase
import timber.log.Timber
import app.util.BiometricAuthenticator
import app.util.applySchedulers
import app.util.subscribeCompletable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SplashViewModel @Inject constructor(
    private val checkAppLaunchUseCase: AppStartupUseCase,
    private val getUserAccountStatusUseCase: AccountStatusRefresher,
    private val logoutUseCase: LogoutUseCase,
    private val storageRepository: UserSessionStore,
    private val reportRepository: ReportLocalRepository,
    private val recentSearchRepository: RecentSearchRepository,
    private val reportOptionRepository: ReportOptionRepository,
    private val biometricsAuthManager: BiometricAuthenticator
) : BaseViewModel() {

    /**
     * Holds the latest startup outcome, written by checkAppLaunch and routeAfterBiometrics.
     */
    private val splashEvents = MutableLiveData<SplashEvent>()
    private val accountStatus = MutableLiveData<AccountStatus>()
    private val logoutResult = MutableLiveData<ContactResult>()
    /**
     * Starts with the default state so the ?.copy calls below always have a value to copy; with a
     * null value they would leave the state null.
     */
    private val mutableUiState = MutableLiveData(SplashUiState())
    val uiState: LiveData<SplashUiState> = mutableUiState

    /**
     * Observers receive LoadingResult first, then CancelledResult or FailureResult.
     */
    fun getLogoutResult() = logoutResult

    fun getAccountStatus() = accountStatus
    /**
     * Only BiometricStatus.CAN leads to the biometrics screen, and any other status goes to the
     * next screen. In both cases the UI state is updated before Proceed is posted.
     */
    private fun routeAfterBiometrics() {
        when (biometricsAuthManager.canAuthenticate()) {
            BiometricStatus.CAN -> {
                mutableUiState.value = mutableUiState.value?.copy(
                    toShowBiometricsScreen = true
                )
            }

            else -> {
                mutableUiState.value = mutableUiState.value?.copy(
                    toShowNextScreen = true
                )
            }
        }

        splashEvents.value = SplashEvent.Proceed
    }

    /**
     * Both stored values must be non-empty to go on to biometrics. If either is empty, only
     * navigateToLogin is set and no SplashEvent is posted.
     */
    private fun checkCredentials() {
        if (storageRepository.getCustomValue("email").isNotEmpty() &&
            storageRepository.getCustomValue("password").isNotEmpty()
        ) {
            routeAfterBiometrics()
        } else {
            mutableUiState.value = mutableUiState.value?.copy(
                navigateToLogin = true
            )
        }
    }


    /**
     * Runs clearRecentSearches through applySchedulers and does nothing on completion. The
     * disposable is kept with the others so it is released along with them.
     */
    private fun loadRecentSearches() {
        disposables.add(
            recentSearchRepository.clearRecentSearches()
                .applySchedulers(schedulers)
                .subscribeCompletable({ })
        )
    }

    /**
     * Same pattern as loadRecentSearches, for clearReportOptions.
     */
    private fun loadReportOptions() {
        disposables.add(
            reportOptionRepository.clearReportOptions()
                .applySchedulers(schedulers)
                .subscribeCompletable({ })
        )
    }

    /**
     * Same pattern as loadRecentSearches, for clearReports.
     */
    private fun loadReports() {
        disposables.add(
            reportRepository.clearReports()
                .applySchedulers(schedulers)
                .subscribeCompletable({ })
        )
    }

    fun getSplashEvents() = splashEvents

    /**
     * Does nothing when no profile or userID is stored. An error is logged and turned into
     * AccountStatus.Error, so observers get a value for both success and failure.
     */
    fun checkAccountStatus() {
        storageRepository.getUserProfile()?.userID?.let { id ->
            disposables.add(
                getUserAccountStatusUseCase.refreshAccountStatus(id).toObservable()
                    .flatMap {
                        // The cast below widens this to AccountStatus so onErrorReturn can emit
                        // Error in the same stream.
                        Observable.just(AccountStatus.Active(it))
                    }
                    .cast(AccountStatus::class.java)
                    .doOnError(Timber::e)
                    .onErrorReturn { AccountStatus.Error(it as Exception) }
                    .observeOn(schedulers.mainThread())
                    .subscribe({
                        accountStatus.value = it

                    }, {
                        Timber.e(it)
                    })
            )
        }
    }

    /**
     * Resets last-updated to 0 before logging out. onErrorReturn turns an error into a
     * FailureResult and then completes the stream, so the three clears in doOnComplete run after
     * success and after failure.
     */
    fun logout() {
        storageRepository.setLastUpdated(0L)
        disposables.add(
            logoutUseCase.logout()
                .andThen(Observable.just(ContactResult.CancelledResult))
                .cast(ContactResult::class.java)
                .onErrorReturn { ContactResult.FailureResult(it as Exception) }
                .doOnComplete {
                    loadReports()
                    loadRecentSearches()
                    loadReportOptions()
                }
                .startWith(ContactResult.LoadingResult)
                .observeOn(schedulers.mainThread())
                .subscribe({ result ->
                    logoutResult.value = result
                }, {
                    Timber.e(it)
                })
        )
    }

    /**
     * With withDelay, zip emits only once the check and the one-second timer have both emitted. A
     * result at 200 ms is held until 1 s, and a result at 1.5 s goes out at 1.5 s.
     */
    fun checkAppLaunch(withDelay: Boolean) {
        val checkAppLaunch =
            checkAppLaunchUseCase.checkBootstrap().toObservable().flatMap {
                // The Boolean from checkBootstrap becomes Authenticated, and the cast lets Failure
                // share the stream type.
                Observable.just(SplashEvent.Authenticated(it))
            }.cast(SplashEvent::class.java)
                .doOnError { SplashEvent.Failure(it as Exception) }
        val observable = if (withDelay) {
            checkAppLaunch.zipWith(Observable.timer(1, TimeUnit.SECONDS),
                BiFunction { splashViewState, _ -> splashViewState })
        } else {
            checkAppLaunch
        }

        disposables.add(
            observable.observeOn(schedulers.mainThread())
                .subscribe(
                    { result ->
                        splashEvents.value = result
                    },
                    { e ->
                        val error = e as? ApplicationException
                        // Error code "0" falls back to the stored credentials. Any other error
                        // (a server answer, maintenance, forced update, no connection) surfaces as
                        // a Failure event.
                        if (error?.errorCode == "0") {
                            checkCredentials()
                        } else {
                            // Errors that are not ApplicationException also land here: the safe
                            // cast gives null, and a null errorCode is not "0".
                            splashEvents.value = SplashEvent.Failure(e as Exception)
                        }
                    }
                )
        )

        // These two calls run right after subscribing, not after the startup check has delivered a
        // result.
        storageRepository.isSearchActive()
        storageRepository.resetCreateTopic()
    }

    companion object
}
