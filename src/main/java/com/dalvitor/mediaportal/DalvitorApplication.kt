package com.dalvitor.mediaportal

import android.content.Context
import android.os.Build
import android.webkit.WebView
import dagger.android.AndroidInjector
import com.google.firebase.FirebaseApp
import dagger.android.DaggerApplication
import di.DaggerAppComponent
import io.intercom.android.sdk.Intercom
import javax.inject.Inject
import lifecycle.ForegroundTracker
import app.startup.AppInitializers

class DalvitorApplication : DaggerApplication() {

    private lateinit var appContext: Context


    @Inject
    lateinit var initializers: AppInitializers

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return DaggerAppComponent.builder().application(this).build()
    }

    private val activityTracker = ForegroundTracker()

    override fun onCreate() {
        super.onCreate()
        // DaggerApplication injects fields in super.onCreate(), so initializers can only be used
        // after that call. Firebase is started first from the google-services values (res/values),
        // as the init provider of a Gradle build's merged manifest would.
        FirebaseApp.initializeApp(this)
        initializers.initialize(this)

        appContext = this
        initWebView()
        registerActivityLifecycleCallbacks(activityTracker)
        Intercom.initialize(this, "null", "null")
        Intercom.client().setInAppMessageVisibility(Intercom.VISIBLE)
    }

    fun isInForeground(): Boolean = activityTracker.isForeground

    /**
     * A WebView data directory cannot be shared between processes, so this has to run before any
     * WebView is created in this process.
     */
    private fun initWebView() {
        WebView.setWebContentsDebuggingEnabled(false)
        // Application.getProcessName() and setDataDirectorySuffix() exist only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (packageName != getProcessName()) { // Secondary processes get their own WebView data directory
                WebView.setDataDirectorySuffix(getProcessName())
            }
        }
    }
}
