/*
 * Drives the login screen. It runs the credential login use case and publishes Loading, then
 * Success or Error, through navigateEvents on the main thread. onStorageUpdated uses two flags in
 * the session store to choose between a credentials event and a password-login event. After a
 * successful login, the login is tracked and the entered credentials are written to the store
 * before observers see Success.
 */
package app.login3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.util.Event
import app.util.trackLoginSuccess
import io.reactivex.Observable
import session.LoginUseCase
import timber.log.Timber
import javax.inject.Inject

class LoginViewModel @Inject constructor(
    private val loginWithCredUseCase: LoginUseCase,
    private val analytics: AnalyticsTracker,
    private val storageRepository: UserSessionStore
) : BaseViewModel() {

    private val navigateEvents = MutableLiveData<LoginResult>()
    private val passwordLoginState = MutableLiveData<Event<Boolean>>()
    private val passwordLoginStateLive: LiveData<Event<Boolean>> = passwordLoginState
    private val credentialsState = MutableLiveData<Event<Boolean>>()
    private val credentialsStateLive: LiveData<Event<Boolean>> = credentialsState

    private fun trackPasswordLogin() {
        analytics.trackAction("Login - Password", EventParams().trackLoginSuccess())
    }

    /**
     * Each call fires exactly one of the two events. The credentials event fires when onboarding
     * is complete and search is not active; otherwise the password-login event fires.
     */
    fun onStorageUpdated(automaticLoginEnabled: Long, darkModeEnabled: Long) = with(storageRepository) {
        val canCheckCredentials = isOnboardingComplete() && !isSearchActive()
        if (canCheckCredentials) credentialsState.value = Event(true)
        else passwordLoginState.value = Event(true)
    }

    fun getCredentialsState(): LiveData<Event<Boolean>> = credentialsStateLive

    fun getPasswordLoginState(): LiveData<Event<Boolean>> = passwordLoginStateLive

    fun getNavigateEvents(): MutableLiveData<LoginResult> = navigateEvents

    /**
     * Loading is emitted first, then Success once the login call completes. Any error is logged
     * and turned into Error, so the stream ends normally rather than failing. The subscription is
     * added to disposables.
     */
    fun login(userName: String, password: String) = with(disposables) {
        add(
            loginWithCredUseCase.login(userName, password)
                .andThen(Observable.just(LoginResult.Success))
                .cast(LoginResult::class.java)
                .doOnError(Timber::e)
                .onErrorReturn { LoginResult.Error(it as Exception) }
                .startWith(LoginResult.Loading)
                .observeOn(schedulers.mainThread())
                .subscribe(
                    {
                        // Success is an object, so this check is an identity match. Loading and
                        // Error skip the tracking and storage steps and are published directly.
                        if (it == LoginResult.Success) {
                            trackPasswordLogin()
                            storageRepository.setCustomValue("email", userName)
                            storageRepository.setCustomValue("password", password)
                        }
                        navigateEvents.value = it
                    },
                    Timber::e
                )
        )
    }

    fun setRememberMe(savedLogin: Boolean) {
        storageRepository.setDarkModeEnabled(savedLogin)
    }

    fun resetStorage() {
        storageRepository.setSortIndex(920)

    }
}
