/*
 * Declares a dagger-android subcomponent for each type listed below, so that the type can be
 * member-injected from AppComponent's bindings. Each method produces a subcomponent factory and
 * binds it into the map that the dispatching injector searches by the instance's class. None of
 * the methods lists modules or a scope. Every listed type therefore sees only the application-wide
 * bindings, and each injection call creates a fresh subcomponent.
 */
package di

import com.dalvitor.mediaportal.presentation.base.webview.WebViewActivity
import com.dalvitor.mediaportal.presentation.biometrics.BiometricsActivity
import app.onboarding2.NotificationFragment
import app.onboarding2.OnboardingFeedFragment
import app.onboarding2.OnboardingShareFragment
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.login.emailOtp.EmailOtpFragment
import com.dalvitor.mediaportal.presentation.login.mainLogin.MainLoginFragment
import com.dalvitor.mediaportal.presentation.login.pin.PinLoginFragment
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingActivity
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingFragment
import com.dalvitor.mediaportal.presentation.onBoarding.WelcomeFragment
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.today.TodayFragment
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import com.dalvitor.mediaportal.services.PushNotificationReceiver
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * AppComponent includes this interface in its modules, which puts these injectors into the
 * application graph. The annotation processor reads the interface, and nothing implements it.
 */
@Module
interface InjectorsModule {

    // start and login
    @ContributesAndroidInjector
    fun splashActivity(): SplashActivity

    @ContributesAndroidInjector
    fun biometricsActivity(): BiometricsActivity

    /**
     * Injectors are found by the exact class of the instance, so a subclass of a listed screen
     * needs an entry of its own.
     */
    @ContributesAndroidInjector
    fun loginActivity(): LoginActivity

    /**
     * These fragment injectors are bound in the application-level graph, so no activity needs a
     * component of its own for them.
     */
    @ContributesAndroidInjector
    fun mainLoginFragment(): MainLoginFragment

    @ContributesAndroidInjector
    fun emailOtpFragment(): EmailOtpFragment

    @ContributesAndroidInjector
    fun pinLoginFragment(): PinLoginFragment

    // onboarding
    @ContributesAndroidInjector
    fun onBoardingActivity(): OnBoardingActivity

    @ContributesAndroidInjector
    fun welcomeFragment(): WelcomeFragment

    @ContributesAndroidInjector
    fun onBoardingFragment(): OnBoardingFragment

    /**
     * OnboardingFeedFragment, OnboardingShareFragment and NotificationFragment are imported from
     * app.onboarding2, while the other onboarding screens come from presentation.onBoarding.
     */
    @ContributesAndroidInjector
    fun onboardingFeedFragment(): OnboardingFeedFragment

    @ContributesAndroidInjector
    fun onboardingShareFragment(): OnboardingShareFragment

    /**
     * Any NotificationChecker it requests is the PushNotificationPoster bound in BindingsModule.
     */
    @ContributesAndroidInjector
    fun notificationFragment(): NotificationFragment

    // push
    @ContributesAndroidInjector
    fun pushNotificationReceiver(): PushNotificationReceiver

    // main
    @ContributesAndroidInjector
    fun mainActivity(): MainActivity

    /**
     * Entries are independent of one another, and the order of the methods in this interface has
     * no effect on injection.
     */
    @ContributesAndroidInjector
    fun webViewActivity(): WebViewActivity

    // reports
    @ContributesAndroidInjector
    fun reportsFragment(): com.dalvitor.mediaportal.presentation.main.reports.ReportsFragment

    /**
     * Types from other packages are written with their full names instead of being imported.
     * Dagger only uses the return type, and the method name only shapes the names of the generated
     * classes.
     */
    @ContributesAndroidInjector
    fun editReportFragment(): com.dalvitor.mediaportal.presentation.main.reports.EditReportFragment

    @ContributesAndroidInjector
    fun reportDetailsFragment(): com.dalvitor.mediaportal.presentation.main.reports.ReportDetailsFragment

    @ContributesAndroidInjector
    fun createReportFragment(): com.dalvitor.mediaportal.presentation.main.reports.createReport.CreateReportFragment

    /**
     * CreateReportNameFragment and CreateReportTemplateFragment come from the reportcreation
     * package, not from the createReport package of the fragment above.
     */
    @ContributesAndroidInjector
    fun createReportNameFragment(): reportcreation.CreateReportNameFragment

    @ContributesAndroidInjector
    fun createReportTemplateFragment(): reportcreation.CreateReportTemplateFragment

    @ContributesAndroidInjector
    fun previewReportFragment(): com.dalvitor.mediaportal.presentation.main.reports.preview.PreviewReportFragment

    @ContributesAndroidInjector
    fun exportReportFragment(): com.dalvitor.mediaportal.presentation.main.reports.export.ExportReportFragment

    @ContributesAndroidInjector
    fun previewReportPdfFragment(): com.dalvitor.mediaportal.presentation.main.reports.export.PreviewReportPdfFragment

    @ContributesAndroidInjector
    fun emailReportFragment(): com.dalvitor.mediaportal.presentation.main.reports.email.EmailReportFragment

    @ContributesAndroidInjector
    fun selectedEmailRecipientsFragment(): com.dalvitor.mediaportal.presentation.main.reports.email.SelectedEmailRecipientsFragment

    @ContributesAndroidInjector
    fun emailRecipientPickerFragment(): com.dalvitor.mediaportal.presentation.main.reports.email.EmailRecipientPickerFragment

    // feeds
    @ContributesAndroidInjector
    fun feedTileFragment(): com.dalvitor.mediaportal.presentation.main.feed.feedTile.FeedTileFragment

    @ContributesAndroidInjector
    fun feedConfigurationActivity(): com.dalvitor.mediaportal.presentation.feedConfiguration.FeedConfigurationActivity

    @ContributesAndroidInjector
    fun newsFeedFragment(): com.dalvitor.mediaportal.presentation.main.feed.newsFeed.NewsFeedFragment
    // main: Today tab
    @ContributesAndroidInjector
    fun todayFragment(): TodayFragment
    // item details: the item feedback and the PDF view
    @ContributesAndroidInjector
    fun newsFeedFeedBackFragment(): com.dalvitor.mediaportal.presentation.main.feed.newsFeedFeedBack.NewsFeedFeedBackFragment

    @ContributesAndroidInjector
    fun pdfFragment(): com.dalvitor.mediaportal.presentation.main.feed.pdf.PdfFragment

    /**
     * The pager and its page fragment (app.player.NewsFeedDetailsFragment, next) each need their
     * own entry, because injecting the pager does not inject its pages.
     */
    @ContributesAndroidInjector
    fun newsFeedDetailsViewPagerFragment(): com.dalvitor.mediaportal.presentation.main.feed.newsFeedDetails.NewsFeedDetailsViewPagerFragment

    /**
     * Like every type here, it can request any binding in AppComponent, including those from
     * PlayerModule.
     */
    @ContributesAndroidInjector
    fun newsFeedDetailsFragment(): app.player.NewsFeedDetailsFragment

    @ContributesAndroidInjector
    fun addToTopicDialogFragment(): com.dalvitor.mediaportal.presentation.main.filter.AddToTopicDialogFragment
    // share receiver: the app the user shared an item to
    @ContributesAndroidInjector
    fun appShareReceiver(): com.dalvitor.mediaportal.services.AppShareReceiver
    // push: the messaging service
    @ContributesAndroidInjector
    fun firebaseService(): com.dalvitor.mediaportal.services.FirebaseService

    // web pages: the copyright terms
    @ContributesAndroidInjector
    fun copyrightTermsActivity(): com.dalvitor.mediaportal.presentation.copyrightTerms.CopyrightTermsActivity
    // settings
    @ContributesAndroidInjector
    fun feedbackFragment(): com.dalvitor.mediaportal.presentation.settings.feedback.FeedbackFragment

    @ContributesAndroidInjector
    fun subscriptionsFragment(): com.dalvitor.mediaportal.presentation.settings.subscriptions.SubscriptionsFragment

    @ContributesAndroidInjector
    fun notificationSettingFragment(): com.dalvitor.mediaportal.presentation.settings.notification.NotificationSettingFragment

    @ContributesAndroidInjector
    fun settingsFragment(): com.dalvitor.mediaportal.presentation.settings.SettingsFragment

    @ContributesAndroidInjector
    fun pushNotificationsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.pushNotifications.PushNotificationsFragment

    @ContributesAndroidInjector
    fun emailNotificationsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.emailNotifications.EmailNotificationsFragment

    /**
     * TopicEmailNotificationSettingsFragment lives in the topics package but is listed with the
     * settings screens.
     */
    @ContributesAndroidInjector
    fun topicEmailNotificationSettingsFragment(): com.dalvitor.mediaportal.presentation.main.topics.notifications.TopicEmailNotificationSettingsFragment

    /**
     * The notification filter screens each get their own subcomponent. Injecting one screen gives
     * it no access to another screen's instance.
     */
    @ContributesAndroidInjector
    fun topicNotificationFilterListFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationFilterListFragment

    @ContributesAndroidInjector
    fun topicNotificationFiltersMediaTypesFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationFiltersMediaTypesFragment

    @ContributesAndroidInjector
    fun topicNotificationFiltersSentimentsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationFiltersSentimentsFragment

    @ContributesAndroidInjector
    fun topicNotificationRecipientsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.recipients.TopicNotificationRecipientsFragment

    @ContributesAndroidInjector
    fun topicNotificationAddRecipientsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.recipients.TopicNotificationAddRecipientsFragment

    // settings: the topic notification outlet, contact and location filters
    @ContributesAndroidInjector
    fun topicNotificationFiltersOutletsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationFiltersOutletsFragment

    @ContributesAndroidInjector
    fun topicNotificationSelectedOutletsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationSelectedOutletsFragment

    @ContributesAndroidInjector
    fun topicNotificationAddMediaOutletsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationAddMediaOutletsFragment

    @ContributesAndroidInjector
    fun topicNotificationFiltersContactsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationFiltersContactsFragment

    @ContributesAndroidInjector
    fun topicNotificationSelectedContactsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationSelectedContactsFragment

    @ContributesAndroidInjector
    fun topicNotificationAddContactsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationAddContactsFragment

    @ContributesAndroidInjector
    fun topicNotificationSelectedLocationsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationSelectedLocationsFragment

    @ContributesAndroidInjector
    fun topicNotificationRegionalSelectedLocationsFragment(): com.dalvitor.mediaportal.presentation.settings.notification.filters.TopicNotificationRegionalSelectedLocationsFragment
    // topics tab
    @ContributesAndroidInjector
    fun topicsFragment(): com.dalvitor.mediaportal.presentation.main.topics.TopicsFragment
    @ContributesAndroidInjector
    fun groupTopicsFragment(): com.dalvitor.mediaportal.presentation.main.topics.group_topics.GroupTopicsFragment
    @ContributesAndroidInjector
    fun renameGroupFragment(): app.topicgroup.RenameGroupFragment
    @ContributesAndroidInjector
    fun moveTopicToGroupFragment(): com.dalvitor.mediaportal.presentation.main.topics.MoveTopicToGroupFragment
    // create and edit topic
    @ContributesAndroidInjector
    fun topicCreateFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.TopicCreateFragment

    /**
     * The topic-creation steps come from several packages (app.topics.steps, app.topic.create,
     * topic.keyword, app.briefs), and each is named by its full path.
     */
    @ContributesAndroidInjector
    fun topicCreateTypeFragment(): app.topics.steps.TopicCreateTypeFragment

    @ContributesAndroidInjector
    fun topicCreateName(): com.dalvitor.mediaportal.presentation.main.topics.create.TopicCreateName

    @ContributesAndroidInjector
    fun topicCreateVisibilityFragment(): app.topic.create.TopicCreateVisibilityFragment

    @ContributesAndroidInjector
    fun topicCreateFiltersFragment(): app.topic.create.TopicCreateFiltersFragment

    @ContributesAndroidInjector
    fun keywordDialogFragment(): topic.keyword.KeywordDialogFragment

    @ContributesAndroidInjector
    fun briefFilterDialog(): app.briefs.BriefFilterDialog

    @ContributesAndroidInjector
    fun topicCreateShareFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.shareduser.TopicCreateShareFragment

    @ContributesAndroidInjector
    fun topicCreateShareAddTeamMemberFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.shareduser.TopicCreateShareAddTeamMemberFragment

    @ContributesAndroidInjector
    fun topicCreateFilterListFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.TopicCreateFilterListFragment

    @ContributesAndroidInjector
    fun topicCreateFilterMediaTypeFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.TopicCreateFilterMediaTypeFragment

    @ContributesAndroidInjector
    fun topicEditFragment(): com.dalvitor.mediaportal.presentation.main.topics.edit.TopicEditFragment

    @ContributesAndroidInjector
    fun locationSelectionFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.location.LocationSelectionFragment

    @ContributesAndroidInjector
    fun regionalLocationSelectionFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.location.RegionalLocationSelectionFragment

    @ContributesAndroidInjector
    fun topicFilterSentimentFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.sentiments.TopicFilterSentimentFragment

    @ContributesAndroidInjector
    fun topicsCreateFilterMediaOutletFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.mediaoutlet.TopicsCreateFilterMediaOutletFragment

    @ContributesAndroidInjector
    fun topicCreateFilterMediaOutletListFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.mediaoutlet.TopicCreateFilterMediaOutletListFragment

    @ContributesAndroidInjector
    fun topicFilterContactFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.contact.TopicFilterContactFragment

    @ContributesAndroidInjector
    fun topicFilterContactListFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.contact.TopicFilterContactListFragment

    @ContributesAndroidInjector
    fun topicFilterAddContactFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.contact.TopicFilterAddContactFragment

    @ContributesAndroidInjector
    fun topicCreateFilterAddMediaOutletFragment(): com.dalvitor.mediaportal.presentation.main.topics.create.filter.mediaoutlet.TopicCreateFilterAddMediaOutletFragment
    // filters: the custom date range of the filter sheets
    @ContributesAndroidInjector
    fun customDateRangeDialog(): app.topics.ui.CustomDateRangeDialog
    // sort: the lists of sort fields and directions
    @ContributesAndroidInjector
    fun sortOptionFragment(): com.dalvitor.mediaportal.presentation.main.search.sort.SortOptionFragment
    @ContributesAndroidInjector
    fun sortOptionFragment2(): com.dalvitor.mediaportal.presentation.main.search.sort.SortOptionFragment2
    // export: the feed-item export dialog and the PDF builder
    @ContributesAndroidInjector
    fun exportFullScreenDialog(): export.ExportFullScreenDialog
    @ContributesAndroidInjector
    fun pdfBuilderActivity(): com.dalvitor.mediaportal.presentation.pdf.PdfBuilderActivity
    // topicfeed: the topic feed, the all-topics feed and their dialogs
    @ContributesAndroidInjector
    fun topicFeedsFragment(): com.dalvitor.mediaportal.presentation.main.topics.feed.TopicFeedsFragment
    // all filters: the screen and its media type, date range, sort and order sub-screens
    @ContributesAndroidInjector
    fun myFilterFragment(): com.dalvitor.mediaportal.presentation.main.filter.my_filter.MyFilterFragment
    // all filters: the media type, date range, sort and order sub-screens
    @ContributesAndroidInjector
    fun mediaTypeFilterFragment(): com.dalvitor.mediaportal.presentation.main.filter.media_type.MediaTypeFilterFragment
    @ContributesAndroidInjector
    fun myFilterDateRangeFragment(): com.dalvitor.mediaportal.presentation.main.filter.my_filter.MyFilterDateRangeFragment
    /**
     * MyFilterSortFragment and MyFilterSortOrderFragment belong to the all-filters screens. They
     * are separate classes from SortOptionFragment and SortOptionFragment2.
     */
    @ContributesAndroidInjector
    fun myFilterSortFragment(): com.dalvitor.mediaportal.presentation.main.filter.my_filter.MyFilterSortFragment
    @ContributesAndroidInjector
    fun myFilterSortOrderFragment(): com.dalvitor.mediaportal.presentation.main.filter.my_filter.MyFilterSortOrderFragment
    @ContributesAndroidInjector
    fun topicFilterFragment(): app.filter.TopicFilterFragment
    // more filters: outlets, contacts, location, sentiment
    @ContributesAndroidInjector
    fun moreFiltersFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.MoreFiltersFragment
    @ContributesAndroidInjector
    fun myFiltersFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.MyFiltersFragment
    @ContributesAndroidInjector
    fun moreFiltersAddContactsFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.MoreFiltersAddContactsFragment
    @ContributesAndroidInjector
    fun moreFiltersSelectedContactsFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.MoreFiltersSelectedContactsFragment
    /**
     * The location screens of more filters are separate classes from the topic-creation ones
     * (LocationSelectionFragment, RegionalLocationSelectionFragment), and each has its own entry.
     */
    @ContributesAndroidInjector
    fun moreFiltersLocationFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.location.LocationFragment
    @ContributesAndroidInjector
    fun moreFiltersLocationRegionalFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.location.LocationRegionalFragment
    @ContributesAndroidInjector
    fun moreFiltersOutletFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.outlet.MoreFiltersOutletFragment
    @ContributesAndroidInjector
    fun moreFiltersSelectedOutletsFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.outlet.MoreFiltersSelectedOutletsFragment
    /**
     * Removing an entry is not caught at compile time. The screen's injection call then fails at
     * runtime because no injector factory is bound for its class.
     */
    @ContributesAndroidInjector
    fun moreFiltersSentimentFragment(): com.dalvitor.mediaportal.presentation.main.topics.more_filters.sentiments.MoreFiltersSentimentFragment
    // allfeed: the all-topics feed, its topic filter dialog and the topics filter screen
    @ContributesAndroidInjector
    fun feedFragment(): com.dalvitor.mediaportal.presentation.main.topicFeed.FeedFragment
    @ContributesAndroidInjector
    fun topicsFilterDialog(): app.topics.ui.TopicsFilterDialog
    @ContributesAndroidInjector
    fun topicsFilterFragment(): com.dalvitor.mediaportal.presentation.main.filter.TopicsFilterFragment
    // search: the search screen and its input with the recent searches
    @ContributesAndroidInjector
    fun searchFragment(): com.dalvitor.mediaportal.presentation.main.search.SearchFragment
    /**
     * SearchFragment starts this activity for a result, passing the current query and reading the
     * chosen query back through EXTRA_SEARCH_TEXT. The two classes are injected through separate
     * subcomponents.
     */
    @ContributesAndroidInjector
    fun searchActivity(): com.dalvitor.mediaportal.presentation.main.search.SearchActivity
}
