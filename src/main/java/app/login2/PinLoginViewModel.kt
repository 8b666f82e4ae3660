/*
 * Sends an otp to an email and exposes progress as LiveData. Each request first emits Idle, then
 * Success or Failure, all delivered on the main thread. On Success, a one-shot navigation event is
 * set before the state changes.
 */
package app.login2

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.util.Event
import io.reactivex.Observable
import javax.inject.Inject
import session.SendOtpUseCase
import timber.log.Timber

class PinLoginViewModel @Inject constructor(
    private val requestOtpUseCase: SendOtpUseCase
) : BaseViewModel() {

    val state = MutableLiveData<OtpState>()

    val navigationEvent = MutableLiveData<Event<NavigationState>>()

    fun requestOtp(email: String) {
        // Errors are logged and turned into a Failure item, so the stream ends normally. startWith
        // makes Idle the first item, ahead of the request's result.
        disposables.add(requestOtpUseCase.sendOtp(email)
            .toObservable()
            .flatMap { Observable.just(OtpState.Success) }
            .cast(OtpState::class.java)
            .doOnError(Timber::e)
            .onErrorReturn { error -> OtpState.Failure(error as Exception) }
            .startWith(OtpState.Idle)
            .observeOn(schedulers.mainThread())
            .subscribe(
                { otpState ->
                    if (otpState is OtpState.Success) {
                        // This is set before state, so observers get the navigation event ahead of
                        // the Success state.
                        navigationEvent.value = Event(NavigationState)
                    }
                    state.value = otpState
                },
                { Timber.e(it) }
            )
        )
    }


}
