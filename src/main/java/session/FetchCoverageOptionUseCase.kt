/*
 * Fetches the user's coverage option from the user repository on the IO scheduler and writes it
 * into the session store, completing once the value is stored.
 */
package session

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FetchCoverageOptionUseCase @Inject constructor(
        private val schedulers: Schedulers,
        private val authenticationRepository: UserRepository,
        private val storageRepository: UserSessionStore
) {

    fun fetchCoverageOption(): Completable {
        // Any error, from the request or from the store write, is swallowed by onErrorComplete, so
        // callers such as login never fail because of it.
        return authenticationRepository.getCoverageOption()
                .subscribeOn(schedulers.io())
                .flatMapCompletable { mode ->
                    Completable.fromCallable {
                        storageRepository.setCoverageOption(mode)
                    }
                }.onErrorComplete()
    }

}
