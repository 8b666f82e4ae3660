/*
 * Registers the device's subscription state with the backend and caches the returned
 * subscriptions, guarded by two store flags. updateSubscription skips the call when notifications
 * are disabled; updateSubscriptionIfNeeded also skips it when the stored master subscription is
 * off, and hides any error.
 */
package session

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UpdateSubscriptionUseCase @Inject constructor(
        private val schedulers: Schedulers,
        private val authenticationRepository: UserRepository,
        private val storageRepository: UserSessionStore
) {

    fun updateSubscription(isActive: Boolean): Completable {
        // The prospect id and the notifications flag are read when the method is called, not when
        // the Completable is subscribed.
        val prospectId = storageRepository.getProspectId()
        return if (!storageRepository.isNotificationsEnabled()) {
            Completable.complete()
        } else {
            authenticationRepository.registerDevice(prospectId, isActive)
                    .subscribeOn(schedulers.io())
                    .flatMapCompletable { subscriptions ->
                        Completable.fromCallable {
                            storageRepository.setSubscription(subscriptions)
                            storageRepository.setSearchActive(subscriptions.masterSubscription)
                        }
                    }
        }
    }

    fun updateSubscriptionIfNeeded(isActive: Boolean): Completable {
        // Only an explicit false skips the update: with no stored subscription the null-safe
        // comparison is false, so the request still runs.
        return if (storageRepository.getSubscription()?.masterSubscription == false)
            Completable.complete()
        else updateSubscription(isActive).onErrorComplete()
    }

}
