/*
 * Runs the app startup sequence. It fetches the bootstrap config on the single scheduler, stores
 * the selected tab, and aborts with a maintenance or forced-update error when the config demands
 * it. It then initializes the session and, only for a user with a session, runs the profile,
 * subscription, permission, coverage, AFR and report refreshes in parallel. The resulting Single
 * emits whether a session exists once all that work has completed. An error from the bootstrap
 * call or from any refresh reaches the subscriber instead of a value.
 */
package app.startup2

import app.analytics.AnalyticsTracker
import app.domain.repository.BootstrapRepository
import app.domain.repository.UserRepository
import app.domain.repository.UserSessionStore
import app.factory.ReportSyncService
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.error.ForcedUpdateRequiredException
import com.dalvitor.mediaportal.data.network.error.ServerMaintenanceException
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import session.ClearAfrSubscription
import session.FetchCoverageOptionUseCase
import session.FetchUserPermissionsUseCase
import session.RefreshUserProfileUseCase
import session.UpdateSubscriptionUseCase
import session.UserPermissionsSync

@Singleton
class AppStartupUseCase @Inject constructor(
    private val schedulers: Schedulers,
    private val bootstrapRepository: BootstrapRepository,
    private val storageRepository: UserSessionStore,
    private val authenticationRepository: UserRepository,
    private val migrationUseCase: SessionInitializer,
    private val fetchUserProfileUseCase: RefreshUserProfileUseCase,
    private val updateSubscriptionUseCase: UpdateSubscriptionUseCase,
    private val userPermissionsUseCase: UserPermissionsSync,
    private val getUserSwitchStatusUseCase: FetchUserPermissionsUseCase,
    private val getCoverageUseCase: FetchCoverageOptionUseCase,
    private val getUserAFRSubscription: ClearAfrSubscription,
    private val analytics: AnalyticsTracker,
    private val turnOffFeedsNotificationUseCase: FeedSubscriptionSync,
    private val fetchReportsWithInstancesUseCase: ReportSyncService,
) {
    /**
     * The selected tab is saved before the maintenance and update checks, so it is stored even
     * when startup then fails.
     */
    fun checkBootstrap(): Single<Boolean> =
        bootstrapRepository.getBootstrap().subscribeOn(schedulers.single())
            .doOnSuccess { bootstrapConfig ->
                storageRepository.setSelectedTab(bootstrapConfig.maxFeed)
                // Maintenance is checked first, so a config that needs both reports only
                // maintenance. A throw inside doOnSuccess becomes the Single's onError and skips
                // everything after it.
                when {
                    bootstrapRepository.isMaintenanceMode(bootstrapConfig) -> {
                        analytics.trackAction("Undergoing Maintenance")
                        // The analytics event is sent before the exception, so it is recorded even
                        // though startup stops.
                        throw ServerMaintenanceException(bootstrapConfig.serverMaintenanceInfo)
                    }

                    bootstrapRepository.isUpdateRequired(bootstrapConfig) -> {
                        analytics.trackAction("Update available")
                        throw ForcedUpdateRequiredException()
                    }
                }
            }.flatMapCompletable {
                // Runs synchronously inside flatMapCompletable, before the session check. Its
                // Firebase token request only finishes later, in a callback.
                migrationUseCase.initialize()
                if (authenticationRepository.hasSession()) {
                    // merge subscribes to every refresh at once and fails as soon as any one of
                    // them errors, disposing the rest.
                    Completable.merge(
                        listOf(
                            fetchUserProfileUseCase.refreshUserProfile(),
                            updateSubscriptionUseCase.updateSubscriptionIfNeeded(isActive = true),
                            userPermissionsUseCase.syncUserPermissions(),
                            getCoverageUseCase.fetchCoverageOption(),
                            getUserSwitchStatusUseCase.fetchPermissions(),
                            getUserAFRSubscription.clearAfrSubscriptions(),
                            fetchReportsWithInstancesUseCase.saveReports()
                        )
                    )
                } else {
                    // Without a session no refresh runs, and the chain goes straight to emitting
                    // the session flag.
                    Completable.complete()
                }
            }.toSingle {
                // hasSession is read again here, after the refreshes complete, rather than reusing
                // the earlier result.
                authenticationRepository.hasSession()
            }
}
