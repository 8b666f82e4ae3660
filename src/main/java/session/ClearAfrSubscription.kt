/*
 * Loads the provider list on the io scheduler and saves each provider whose provider field equals
 * "AFR" to the session store. Any error is swallowed, so callers always see completion.
 */
package session

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClearAfrSubscription @Inject constructor(
    private val schedulers: Schedulers,
    private val authenticationRepository: UserRepository,
    private val storageRepository: UserSessionStore
) {
    fun clearAfrSubscriptions(): Completable =
        authenticationRepository.getProviders()
            .subscribeOn(schedulers.io())
            .flatMapCompletable { providers ->
                Completable.fromAction {
                    // If several entries match, setProvider is called once for each match, in list
                    // order.
                    for (p in providers) {
                        if (p.provider == "AFR")
                            storageRepository.setProvider(p)
                    }
                }
            }
            .onErrorComplete()
}
