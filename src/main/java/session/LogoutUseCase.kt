/*
 * Logs out by telling the backend to deregister the device for the stored prospect id. Only after
 * that call succeeds does it reset the feed callback, the analytics user properties and the
 * session store.
 */
package session

import app.analytics.AnalyticsTracker
import app.domain.repository.FeedCallback
import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LogoutUseCase @Inject constructor(
        private val schedulers: Schedulers,
        private val authenticationRepository: UserRepository,
        private val storageRepository: UserSessionStore,
        private val intercomHelper: FeedCallback,
        private val analytics: AnalyticsTracker
) {

    fun logout(): Completable {
        // Read when logout() is called, not when the Completable is subscribed.
        val prospectId = storageRepository.getProspectId()
        // If registerDevice fails, the local cleanup is skipped and the error reaches the caller,
        // leaving the session in place; ignoreElement drops the success value.
        return authenticationRepository.registerDevice(prospectId, false)
                .subscribeOn(schedulers.io())
                .doOnSuccess {
                    intercomHelper.onCancel()
                    analytics.clearUserProperties()
                    storageRepository.clearCache()
                    storageRepository.clearSession()
                }.ignoreElement()
    }
}
