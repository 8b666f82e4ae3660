/*
 * Wraps the email in a one-element provider list with the fixed code "AFR" and asks the user
 * repository for its third-party subscription status on the io scheduler. Unlike the saver, this
 * call passes errors through to the subscriber.
 */
package subscription

import app.schedulers.Schedulers
import app.domain.repository.UserRepository
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.request.SubscriptionStatusResponse
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SubscriptionStatusFetcher @Inject constructor(
    private val schedulers: Schedulers,
    private val authenticationRepository: UserRepository
) {
    fun fetchSubscriptionStatus(subscriberEmail: String): Single<List<SubscriptionStatusResponse.SubscriptionStatus>> {
        val providerList = listOf(Provider("AFR", subscriberEmail))
        return authenticationRepository.getThirdPartySubscriptionStatus(providerList)
            .subscribeOn(schedulers.io())
    }
}
