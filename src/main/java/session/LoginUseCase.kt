/*
 * Signs a user in: the repository login yields a user whose refresh token is decoded as a JWT, the
 * resulting tokens and claims are saved to the session store, and then several follow-up sync use
 * cases run in parallel. The returned Completable finishes only when every merged follow-up
 * finishes. Storage writes happen inside flatMapCompletable, so nothing is saved until a
 * subscriber triggers the login.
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
class LoginUseCase @Inject constructor(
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
        private val fetchReportsWithInstancesUseCase: ReportSyncService,
) {

    fun login(username: String, password: String): Completable {

        return authenticationRepository.login(username, password)
                .subscribeOn(schedulers.computation())
                .flatMapCompletable { user ->
                    val refreshTokenClaims = user.refreshToken?.let { jwt.decode(it) }
                    // The refresh token is stored only when it decodes and has an expiry; a null
                    // token or a claim set without expireDate just skips this write.
                    if (refreshTokenClaims?.expireDate != null) {
                        storageRepository.setRefreshToken(
                                Token(
                                        user.refreshToken,
                                        refreshTokenClaims.expireDate
                                )
                        )
                    }

                    // Fails the login when the token carries no expiry date
                    val accessTokenClaims = user.refreshToken?.let { jwt.decode(it) }
                    // Throwing inside flatMapCompletable becomes an error of the returned
                    // Completable, so none of the follow-ups in the merge below start.
                    if (accessTokenClaims?.expireDate == null) throw TokenNoExpireDateException()

                    val accessToken = Token(
                            user.refreshToken,
                            accessTokenClaims.expireDate
                    )

                    storageRepository.setAccessToken(accessToken)
                    // The decoded claims are stored as the user profile, which
                    // RefreshUserProfileUseCase may later overwrite.
                    storageRepository.setUserProfile(accessTokenClaims)
                    // This must be set before the merge is built, because updateSubscription reads
                    // the flag when it is called, not when it is subscribed; with the flag true,
                    // that call takes the network branch.
                    storageRepository.setNotificationsEnabled(true)

                    // mergeArray subscribes to all sources at once and fails on the first error;
                    // the coverage, permission and subscription fetchers swallow their own errors,
                    // but a failing profile refresh reaches the caller. The arguments are
                    // evaluated here, so refreshUserProfile checks hasSubscription before
                    // fetchPermissions has written a new value.
                    return@flatMapCompletable Completable.mergeArray(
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
