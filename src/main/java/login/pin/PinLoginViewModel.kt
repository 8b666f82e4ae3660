/*
 * Runs code authentication and OTP sending as Rx streams and publishes their progress through
 * LiveData that the screen observes. A login emits Loading, then Success or ErrorResult. An OTP
 * request emits Start, then a timed series of OtpDelayState values. Each subscription joins the
 * inherited disposables and delivers on the main-thread scheduler, since LiveData values are set
 * on the main thread.
 */
package login.pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.util.Event
import app.util.extractFirstNumber
import app.util.trackLoginSuccess
import timber.log.Timber
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import io.reactivex.Observable
import session.AuthenticateWithCode
import session.SendOtpUseCase
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PinLoginViewModel @Inject constructor(
    private val loginUseCase: AuthenticateWithCode,
    private val requestOtpUseCase: SendOtpUseCase,
    private val analytics: AnalyticsTracker,
    private val storageRepository: UserSessionStore
) : BaseViewModel() {
    val otpState = MutableLiveData<OtpDelayState>()
    val loginResult = MutableLiveData<LoginResult>()

    /**
     * Called only from login after a Success result, so this event marks completed logins.
     */
    private fun trackPasscodeScreen() {
        analytics.trackAction(
            "Login - Passcode",
            EventParams().trackLoginSuccess()
        )
    }

    fun setPasscodeEnabled(enabled: Boolean) {
        storageRepository.setDarkModeEnabled(enabled)
    }

    fun resetAttempts(){
        storageRepository.setSortIndex(920)
    }

    private val _resendEvent = MutableLiveData<Event<Boolean>>()
    val resendEvent: LiveData<Event<Boolean>> = _resendEvent

    private val _navigateEvent = MutableLiveData<Event<Boolean>>()
    val navigateEvent: LiveData<Event<Boolean>> = _navigateEvent

    /**
     * The two stored flags alone decide the outcome: completed onboarding with search inactive
     * gives a navigate event, and any other combination gives a resend event.
     */
    fun onTimerTick(buffer: Long, phoneCountryId: Long) {
        val isOnBoardingCompleted = storageRepository.isOnboardingComplete()
        val isSearchActive = storageRepository.isSearchActive()

        if(isOnBoardingCompleted && !isSearchActive) {
            _navigateEvent.value = Event(true)
        } else {
            _resendEvent.value = Event(true)
        }
    }

    /**
     * Completion of authentication maps to Success and any error to ErrorResult, so the subscriber
     * sees Loading first and then one outcome; a rejected code, for example, gives Loading then
     * ErrorResult.
     */
    fun login(authCode: String) {
        disposables.add(
            loginUseCase.authenticate(authCode)
                .andThen(Observable.just(LoginResult.Success))
                .cast(LoginResult::class.java)
                .doOnError { Timber.e(it) }
                .onErrorReturn { LoginResult.ErrorResult(it as Exception) }
                .startWith(LoginResult.Loading)
                .observeOn(schedulers.mainThread())
                .subscribe({ result ->
                    if (result == LoginResult.Success) {
                        // Success is a singleton object, so the equality check above matches it by
                        // identity.
                        trackPasscodeScreen()
                    }
                    loginResult.value = result
                }, { Timber.e(it) })
        )
    }

    /**
     * On success the stream gives Start, then Pending after 0 s, then Countdown after 5 s.
     * concatMap begins each delay only after the previous item is out, so the waits run in order.
     */
    fun requestOtp() {
        disposables.add(
            requestOtpUseCase.sendOtp(null)
                .toObservable()
                .flatMap {
                    Observable.fromArray(
                        OtpDelayState.Pending(),
                        OtpDelayState.Countdown()
                    ).concatMap { delayState ->
                        Observable.just(delayState)
                            .delay(delayState.delayTime, TimeUnit.SECONDS)
                    }
                }
                .doOnError { Timber.e(it) }
                .onErrorResumeNext { error: Throwable ->
                    // Extract OTP duration from the error message
                    val otpDurationSec = (error as? ApplicationException)?.errorMessage?.let {
                        // Only an ApplicationException with a message can supply a number; any
                        // other error leaves this null.
                        it.extractFirstNumber()
                    }

                    // Idle comes at once, then Countdown waits as many seconds as it carries. A
                    // message giving 30 yields Countdown(30) thirty seconds after Idle; with no
                    // number, the default of 5 applies.
                    Observable.fromArray(
                        OtpDelayState.Idle(),
                        otpDurationSec?.let { OtpDelayState.Countdown(it) } ?: OtpDelayState.Countdown()
                    ).concatMap { delayState ->
                        Observable.just(delayState)
                            .delay(delayState.delayTime, TimeUnit.SECONDS)
                    }
                }
                .startWith(OtpDelayState.Start())
                .observeOn(schedulers.mainThread())
                .subscribe({ delayState ->
                    otpState.value = delayState
                }, { Timber.e(it) })
        )
    }
}
