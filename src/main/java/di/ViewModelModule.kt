/*
 * Registers the app's view models with Dagger in one map, with each entry keyed by the view
 * model's own class, so code holding the map can find how to build a view model from the class it
 * is asked for. Each @Binds @IntoMap method adds one entry. Its key comes from @ViewModelKey, and
 * its value is the parameter type widened to ViewModel. Dagger builds that parameter through its
 * own binding, such as the @Inject constructors of filter.FilterViewModel and
 * outlets.ContactsDataSourceFactory. Registering another view model takes one more such method
 * with a new key.
 */
package di

import androidx.lifecycle.ViewModel
import app.feed.report.FeedReportViewModel
import app.today.TodayViewModel
import biometric.BiometricsViewModel
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap
import splash.SplashViewModel
import kotlin.reflect.KClass

@MapKey
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewModelKey(val value: KClass<out ViewModel>)

@Module
interface ViewModelModule {

    // start and login
    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel::class)
    fun splashViewModel(viewModel: SplashViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BiometricsViewModel::class)
    fun biometricsViewModel(viewModel: BiometricsViewModel): ViewModel

    /**
     * Two classes named LoginViewModel, here and in app.login3 below, get separate entries because
     * the key is the full class, not its simple name. Dagger stops the build if two methods use
     * the same key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.login.LoginViewModel::class)
    fun loginViewModel(viewModel: app.login.LoginViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.login3.LoginViewModel::class)
    fun passwordLoginViewModel(viewModel: app.login3.LoginViewModel): ViewModel

    /**
     * Only the key matters for lookup and the method name plays no part, so this entry is found by
     * asking for app.login2.PinLoginViewModel.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.login2.PinLoginViewModel::class)
    fun otpRequestViewModel(viewModel: app.login2.PinLoginViewModel): ViewModel

    /**
     * A second PinLoginViewModel, in login.pin, is keyed apart from the app.login2 one above.
     */
    @Binds
    @IntoMap
    @ViewModelKey(login.pin.PinLoginViewModel::class)
    fun pinLoginViewModel(viewModel: login.pin.PinLoginViewModel): ViewModel

    // onboarding
    @Binds
    @IntoMap
    @ViewModelKey(app.onboarding.OnBoardingViewModel::class)
    fun onBoardingViewModel(viewModel: app.onboarding.OnBoardingViewModel): ViewModel

    // reports
    @Binds
    @IntoMap
    @ViewModelKey(app.newsfeed.adapter.ReportsViewModel::class)
    fun reportsViewModel(viewModel: app.newsfeed.adapter.ReportsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.email.EmailReportViewModel::class)
    fun emailReportViewModel(viewModel: app.email.EmailReportViewModel): ViewModel

    // feeds
    @Binds
    @IntoMap
    @ViewModelKey(app.feed2.FeedTileViewModel::class)
    fun feedTileViewModel(viewModel: app.feed2.FeedTileViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(feed.config.FeedTileEditViewModel::class)
    fun feedTileEditViewModel(viewModel: feed.config.FeedTileEditViewModel): ViewModel

    /**
     * App.feed3.NewsFeedViewModel here and app.player.NewsFeedViewModel further down are distinct
     * keys, so asking for one never returns the other.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.feed3.NewsFeedViewModel::class)
    fun newsFeedViewModel(viewModel: app.feed3.NewsFeedViewModel): ViewModel

    // main: the activity-scoped feed hub and the Today tab
    @Binds
    @IntoMap
    @ViewModelKey(FeedReportViewModel::class)
    fun feedReportViewModel(viewModel: FeedReportViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TodayViewModel::class)
    fun todayViewModel(viewModel: TodayViewModel): ViewModel

    // item details: one page and its player
    @Binds
    @IntoMap
    @ViewModelKey(app.player.NewsFeedDetailViewModel::class)
    fun newsFeedDetailViewModel(viewModel: app.player.NewsFeedDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.player.PlayerViewModel::class)
    fun playerViewModel(viewModel: app.player.PlayerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.player.NewsFeedViewModel::class)
    fun detailsPagerViewModel(viewModel: app.player.NewsFeedViewModel): ViewModel

    /**
     * The map takes any ViewModel subclass, so PdfDownloadPresenter is registered and looked up by
     * its own class like the rest.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.pdf.PdfDownloadPresenter::class)
    fun pdfDownloadPresenter(viewModel: app.pdf.PdfDownloadPresenter): ViewModel
    // settings
    @Binds
    @IntoMap
    @ViewModelKey(viewmodel.SubscriptionViewModel::class)
    fun subscriptionViewModel(viewModel: viewmodel.SubscriptionViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.notificationsettings.NotificationSettingViewModel::class)
    fun notificationSettingViewModel(viewModel: app.notificationsettings.NotificationSettingViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.settings.SettingsViewModel::class)
    fun settingsViewModel(viewModel: app.settings.SettingsViewModel): ViewModel

    // topics: the activity-scoped view model of the topic screens
    @Binds
    @IntoMap
    @ViewModelKey(app.topics.TopicViewModel::class)
    fun topicViewModel(viewModel: app.topics.TopicViewModel): ViewModel

    // export: the PDF builder's export, poll and e-mail
    @Binds
    @IntoMap
    @ViewModelKey(export.viewmodel.ReportExportViewModel::class)
    fun reportExportViewModel(viewModel: export.viewmodel.ReportExportViewModel): ViewModel

    // create and edit topic
    @Binds
    @IntoMap
    @ViewModelKey(app.topiccreate.TopicCreateViewModel::class)
    fun topicCreateViewModel(viewModel: app.topiccreate.TopicCreateViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(topic.keyword.KeywordValidationViewModel::class)
    fun keywordValidationViewModel(viewModel: topic.keyword.KeywordValidationViewModel): ViewModel

    // all filters: the screen's state and its media type, date and sort sub-screens
    @Binds
    @IntoMap
    @ViewModelKey(filter.FilterViewModel::class)
    fun filterViewModel(viewModel: filter.FilterViewModel): ViewModel

    /**
     * App.filter.ui.FilterViewModel is a separate key from filter.FilterViewModel above. The media
     * type sub-screen and the all-filters screen each get their own class's entry.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.filter.ui.FilterViewModel::class)
    fun mediaTypeFilterViewModel(viewModel: app.filter.ui.FilterViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.filter.DateFilterViewModel::class)
    fun dateFilterViewModel(viewModel: app.filter.DateFilterViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.filter.SortFilterViewModel::class)
    fun sortFilterViewModel(viewModel: app.filter.SortFilterViewModel): ViewModel
    // more filters (outlets, contacts, location, sentiment), shared by the feed screens' filters
    @Binds
    @IntoMap
    @ViewModelKey(presentation.filter.ContactsFilterViewModel::class)
    fun contactsFilterViewModel(viewModel: presentation.filter.ContactsFilterViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(app.location.filter.LocationFilterViewModel::class)
    fun locationFilterViewModel(viewModel: app.location.filter.LocationFilterViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(sentiment.filter.SentimentFilterViewModel::class)
    fun sentimentFilterViewModel(viewModel: sentiment.filter.SentimentFilterViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(outlets.ContactsDataSourceFactory::class)
    fun outletFilterViewModel(viewModel: outlets.ContactsDataSourceFactory): ViewModel
    // allfeed: the topic filter dialog's selection
    @Binds
    @IntoMap
    @ViewModelKey(app.topics.ui.TopicsFilterViewModel::class)
    fun topicsFilterViewModel(viewModel: app.topics.ui.TopicsFilterViewModel): ViewModel
    // search
    @Binds
    @IntoMap
    @ViewModelKey(search.SearchViewModel::class)
    fun searchViewModel(viewModel: search.SearchViewModel): ViewModel
}
