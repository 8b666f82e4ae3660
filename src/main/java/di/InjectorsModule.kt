package di

import com.dalvitor.mediaportal.presentation.base.webview.WebViewActivity
import com.dalvitor.mediaportal.presentation.biometrics.BiometricsActivity
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.today.TodayFragment
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
interface InjectorsModule {

    // start and login
    @ContributesAndroidInjector
    fun splashActivity(): SplashActivity

    @ContributesAndroidInjector
    fun biometricsActivity(): BiometricsActivity

    @ContributesAndroidInjector
    fun loginActivity(): LoginActivity

    // main
    @ContributesAndroidInjector
    fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    fun webViewActivity(): WebViewActivity

    // reports
    @ContributesAndroidInjector
    fun reportsFragment(): com.dalvitor.mediaportal.presentation.main.reports.ReportsFragment

    @ContributesAndroidInjector
    fun editReportFragment(): com.dalvitor.mediaportal.presentation.main.reports.EditReportFragment

    @ContributesAndroidInjector
    fun reportDetailsFragment(): com.dalvitor.mediaportal.presentation.main.reports.ReportDetailsFragment

    @ContributesAndroidInjector
    fun createReportFragment(): com.dalvitor.mediaportal.presentation.main.reports.createReport.CreateReportFragment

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
    // main: Today tab
    @ContributesAndroidInjector
    fun todayFragment(): TodayFragment
}
