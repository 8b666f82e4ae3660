/*
 * Sends the email as a "mobile" user setting and stores the first subscription provider from the
 * returned user in the session store. The request runs on the io scheduler. Because of
 * onErrorComplete, the returned Completable never signals an error to its subscriber, and any
 * failure simply ends as completion.
 */
package subscription

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.request.UserSettingRequest
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProviderSubscriptionSaver @Inject constructor(
    private val schedulers: Schedulers,
    private val authenticationRepository: UserRepository,
    private val storageRepository: UserSessionStore
) {
    fun saveProvider(subscriberEmail: String): Completable {
        val userSettingRequest = UserSettingRequest("mobile", subscriberEmail)

        return authenticationRepository.updateUserSettings(userSettingRequest)
            .subscribeOn(schedulers.io())
            .flatMapCompletable { user ->
                Completable.fromCallable {
                    // Only the first provider is stored; a null list leaves the stored provider
                    // unchanged. The callable's return value is discarded by Completable.
                    user.subscriptionList?.get(0)?.let { provider ->
                        storageRepository.setProvider(provider)
                        return@fromCallable provider
                    }
                    return@fromCallable null
                }
            }
            .onErrorComplete()
    }

}
