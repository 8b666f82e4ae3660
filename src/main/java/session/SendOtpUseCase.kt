/*
 * Requests a one-time password for an email address, falling back to the stored device token when
 * no address is given, and saves the address as the user id once the request succeeds.
 */
package session

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.isValidEmail
import com.dalvitor.mediaportal.data.network.error.InvalidEmailException
import com.dalvitor.mediaportal.domain.models.Otp
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SendOtpUseCase @Inject constructor(
        private val schedulers: Schedulers,
        private val authenticationRepository: UserRepository,
        private val storageRepository: UserSessionStore
) {

    fun sendOtp(email: String?): Single<Otp> {
        val inputEmail = email ?: storageRepository.getDeviceToken()

        return authenticationRepository.requestOtp(inputEmail, "")
                .subscribeOn(schedulers.io())
                .doOnSubscribe { if (!inputEmail.isValidEmail()) throw InvalidEmailException() }
                .doOnSuccess { storageRepository.setUserId(inputEmail) }
    }

}
