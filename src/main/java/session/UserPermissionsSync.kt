/*
 * Fetches the user's permissions on the io scheduler and writes them to the session store.
 */
package session

import android.util.Log
import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserPermissionsSync @Inject constructor(
    private val schedulers: Schedulers,
    private val authenticationRepository: UserRepository,
    private val storageRepository: UserSessionStore
) {
    /**
     * Errors are not swallowed here. A failed fetch or store write fails this Completable, and
     * through mergeArray it also fails AuthenticateWithCode.authenticate.
     */
    fun syncUserPermissions(): Completable =
        authenticationRepository.getUserPermissions()
            .subscribeOn(schedulers.io())
            .flatMapCompletable { permissions ->
                Completable.fromAction { storageRepository.setUserPermissions(permissions) }
            }
            .doOnComplete { Log.d("", "") }
}
