/*
 * Fetches a user's account status from the user repository on the single scheduler and, on
 * success, records the current time in the session store as the last-updated stamp.
 */
package session

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.nowMillis
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccountStatusRefresher @Inject constructor(
    private val schedulers: Schedulers,
    private val authenticationRepository: UserRepository,
    private val storageRepository: UserSessionStore
) {
    fun refreshAccountStatus(userId: String): Single<Boolean> =
        authenticationRepository.getUserAccountStatus(userId)
            .subscribeOn(schedulers.single())
            .doOnSuccess {
                // Runs only on success, so a failed fetch leaves the stored timestamp unchanged;
                // the Boolean result passes through as is.
                storageRepository.setLastUpdated(nowMillis())
            }
}
