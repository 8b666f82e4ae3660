/*
 * Refreshes the stored user profile from the backend when the store says the user has a
 * subscription, and otherwise completes at once. Both outcomes of the request notify the feed
 * callback and update the analytics user properties, but they set the notifications flag in
 * opposite directions.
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
class RefreshUserProfileUseCase @Inject constructor(
        private val schedulers: Schedulers,
        private val authenticationRepository: UserRepository,
        private val storageRepository: UserSessionStore,
        private val intercomHelper: FeedCallback,
        private val analytics: AnalyticsTracker
) {

    fun refreshUserProfile(): Completable {
        // hasSubscription is read when this method is called, so the branch is chosen before any
        // subscription.
        return if (storageRepository.hasSubscription())
            authenticationRepository.fetchUserProfile()
                    .subscribeOn(schedulers.computation())
                    .flatMapCompletable { profile ->
                        storageRepository.setUserProfile(profile)
                        intercomHelper.onComplete()
                        analytics.setUserProperties()
                        // On success the notifications flag is turned off; the doOnError branch
                        // below turns it back on.
                        storageRepository.setNotificationsEnabled(false)
                        Completable.complete()
                    }
                    .doOnError {
                        storageRepository.setNotificationsEnabled(true)
                        intercomHelper.onComplete()
                        analytics.setUserProperties()
                    }
        else Completable.complete()
    }

}
