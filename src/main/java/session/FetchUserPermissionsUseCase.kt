/*
 * Loads the user details on the IO scheduler and copies two permission flags from them into the
 * session store, returning a Completable that never signals an error.
 */
package session

import app.domain.repository.UserDetailsSource
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FetchUserPermissionsUseCase @Inject constructor(
        private val schedulers: Schedulers,
        private val userDetailsRepository: UserDetailsSource,
        private val storageRepository: UserSessionStore

) {
    fun fetchPermissions(): Completable {
        return userDetailsRepository.getUserDetails()
                .subscribeOn(schedulers.io())
                .flatMapCompletable { userDetail ->
                    Completable.fromCallable {
                        // Both writes run inside one fromCallable at subscription time; if the
                        // first throws, the second is skipped and onErrorComplete hides the
                        // failure.
                        storageRepository.setTermsAccepted(userDetail.permission.isMobileTopicEnabled)
                        storageRepository.setHasSubscription(userDetail.permission.isCopyrightExempt)
                    }
                }.onErrorComplete()
    }
}
