/*
 * Exchanges an authorization code for tokens, stores them with their decoded expiry dates, then
 * runs seven follow-up sync calls in parallel. The device token is sent along with the code. The
 * access token must decode to a profile with an expiry date, or the whole Completable fails before
 * any sync starts. The refresh token is optional: it is stored only when it is present and decodes
 * with an expiry.
 */
package session

import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.factory.ReportSyncService
import app.schedulers.Schedulers
import app.startup2.FeedSubscriptionSync
import app.util.JwtDecoder
import com.dalvitor.mediaportal.data.network.error.TokenNoExpireDateException
import com.dalvitor.mediaportal.domain.models.Token
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthenticateWithCode @Inject constructor(
    private val schedulers: Schedulers,
    private val authenticationRepository: UserRepository,
    private val storageRepository: UserSessionStore,
    private val jwt: JwtDecoder,
    private val fetchUserProfileUseCase: RefreshUserProfileUseCase,
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase,
    private val userPermissionsUseCase: UserPermissionsSync,
    private val getTopicSwitchStatusUseCase: FetchUserPermissionsUseCase,
    private val getCoverageUseCase: FetchCoverageOptionUseCase,
    private val getUserAFRSubscription: ClearAfrSubscription,
    private val turnOffFeedsNotificationUseCase: FeedSubscriptionSync,
    private val fetchReportsWithInstancesUseCase: ReportSyncService
) {
    fun authenticate(authCode: String): Completable {
        // Read as soon as authenticate is called, not when the returned Completable is subscribed.
        val deviceToken = storageRepository.getDeviceToken()
        return authenticationRepository.verifyAuthCode(deviceToken, authCode)
            .subscribeOn(schedulers.computation())
            .flatMapCompletable { user ->
                user.refreshToken?.let { refresh ->
                    val p = jwt.decode(refresh)
                    p?.expireDate?.let { exp -> storageRepository.setRefreshToken(Token(refresh, exp)) }
                }

                val access = user.accessToken
                val profile = jwt.decode(access)
                // If decoding fails or yields no expiry, this throw becomes an error of the
                // returned Completable. By then a refresh token may already be stored.
                val exp = profile?.expireDate ?: throw TokenNoExpireDateException()
                storageRepository.setAccessToken(Token(access, exp))

                profile?.let { storageRepository.setUserProfile(it) }
                storageRepository.setNotificationsEnabled(true)

                // All seven are subscribed at once. The merge completes only after every one
                // completes, and the first error fails it.
                Completable.mergeArray(
                    fetchUserProfileUseCase.refreshUserProfile(),
                    updateSubscriptionUseCase.updateSubscriptionIfNeeded(true),
                    userPermissionsUseCase.syncUserPermissions(),
                    getTopicSwitchStatusUseCase.fetchPermissions(),
                    getCoverageUseCase.fetchCoverageOption(),
                    getUserAFRSubscription.clearAfrSubscriptions(),
                    fetchReportsWithInstancesUseCase.saveReports()
                )
            }
    }
}
