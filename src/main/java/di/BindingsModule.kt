/*
 * Maps the app's interfaces to the classes that implement them, so an injected class that asks for
 * Schedulers, AnalyticsTracker or a repository interface gets the implementation named here. Each
 * @Binds is an alias: Dagger obtains the implementation through its own binding in AppComponent
 * and hands it out under the interface type. The three @IntoSet methods add initializers to a
 * Set<AppInitializer> instead of binding one value. ReportDatabase stands behind four of the
 * interfaces.
 */
package di

import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker
import app.analytics.FirebaseAnalyticsTracker
import app.domain.repository.ContactDetailRepository
import app.domain.repository.CoverageRepository
import app.domain.repository.FeedCallback
import app.domain.repository.FeedRepository
import app.domain.repository.FeedSubscriptionRepository
import app.domain.repository.NewsFeedRepository
import app.domain.repository.RecentSearchRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.ReportOptionRepository
import app.domain.repository.TopicPreferencesRepository
import app.domain.repository.TopicRepository
import app.domain.repository.UserDetailsSource
import app.domain.repository.UserSessionStore
import app.repository.CoverageFolderRepository
import app.repository.IntercomControllerImpl
import app.repository.NetworkFeedRepository
import app.repository.NewsFeedRepositoryImpl
import app.repository.SupportContactRepository
import app.repository.TopicRepositoryImpl
import app.repository.UserPreferenceManager
import app.repository.WebUserRepository
import app.schedulers.SchedulerProvider
import app.schedulers.Schedulers
import app.startup.AppInitializer
import app.startup.CrashlyticsInitializer
import app.startup.IntercomInitializer
import app.startup.LoggingInitializer
import app.storage.PreferenceStore
import app.storage.ReportDatabase
import app.util.ViewModelFactory
import dagger.Binds
import notifications.NotificationChecker
import notifications.PushNotificationPoster
import dagger.Module
import dagger.multibindings.IntoSet

@Module
interface BindingsModule {

    // base
    @Binds
    fun schedulers(impl: SchedulerProvider): Schedulers

    /**
     * Any request for ViewModelProvider.Factory gets ViewModelFactory.
     */
    @Binds
    fun viewModelFactory(impl: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    fun analyticsTracker(impl: FirebaseAnalyticsTracker): AnalyticsTracker

    // app start
    @Binds
    @IntoSet
    fun crashlyticsInitializer(impl: CrashlyticsInitializer): AppInitializer

    @Binds
    @IntoSet
    fun loggingInitializer(impl: LoggingInitializer): AppInitializer

    /**
     * Nothing in these bindings fixes the order of the initializers in the set. A consumer that
     * needs one to run before another has to order them itself.
     */
    @Binds
    @IntoSet
    fun intercomInitializer(impl: IntercomInitializer): AppInitializer

    // session and user
    @Binds
    fun userSessionStore(impl: PreferenceStore): UserSessionStore

    /**
     * Written fully qualified because both app.repository and app.domain.repository declare a
     * BootstrapRepository. The parameter is the implementation and the return type is the
     * interface, the same pattern used for UserRepository and ReportRepository.
     */
    @Binds
    fun bootstrapRepository(impl: app.repository.BootstrapRepository): app.domain.repository.BootstrapRepository

    @Binds
    fun userRepository(impl: app.repository.UserRepository): app.domain.repository.UserRepository

    /**
     * UserDetailsSource is served by WebUserRepository.
     */
    @Binds
    fun userDetailsSource(impl: WebUserRepository): UserDetailsSource

    @Binds
    fun contactDetailRepository(impl: SupportContactRepository): ContactDetailRepository

    /**
     * Any class that takes a FeedCallback receives IntercomControllerImpl.
     */
    @Binds
    fun feedCallback(impl: IntercomControllerImpl): FeedCallback

    // reports and local storage
    @Binds
    fun reportRepository(impl: app.repository.ReportRepository): app.domain.repository.ReportRepository

    /**
     * ReportDatabase is bound under four interfaces here and below. Unless ReportDatabase carries
     * a scope, each of these requests builds its own instance.
     */
    @Binds
    fun reportLocalRepository(impl: ReportDatabase): ReportLocalRepository

    @Binds
    fun recentSearchRepository(impl: ReportDatabase): RecentSearchRepository

    @Binds
    fun reportOptionRepository(impl: ReportDatabase): ReportOptionRepository

    @Binds
    fun feedRepository(impl: ReportDatabase): FeedRepository

    // feeds
    @Binds
    fun feedSubscriptionRepository(impl: NetworkFeedRepository): FeedSubscriptionRepository

    @Binds
    fun coverageRepository(impl: CoverageFolderRepository): CoverageRepository

    /**
     * NewsFeedRepository resolves to NewsFeedRepositoryImpl, which is a different class from
     * FeedRepository's ReportDatabase.
     */
    @Binds
    fun newsFeedRepository(impl: NewsFeedRepositoryImpl): NewsFeedRepository

    /**
     * Topic preferences come from UserPreferenceManager.
     */
    @Binds
    fun topicPreferencesRepository(impl: UserPreferenceManager): TopicPreferencesRepository

    // topics
    @Binds
    fun topicRepository(impl: TopicRepositoryImpl): TopicRepository

    // onboarding: the system notification switch
    @Binds
    fun notificationChecker(impl: PushNotificationPoster): NotificationChecker
}
