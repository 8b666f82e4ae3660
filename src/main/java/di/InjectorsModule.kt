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

    // main: Today tab
    @ContributesAndroidInjector
    fun todayFragment(): TodayFragment
}
