/*
 * Provides Android system services and app helpers as singletons, all but IntercomPushClient built
 * from one Context. That Context is the application context of DalvitorApplication, so singletons
 * holding it can outlive any activity without keeping one alive. BiometricAuthenticator depends on
 * BiometricManager and Resources, and both come from that same Context.
 */
package app.modules

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources

import androidx.biometric.BiometricManager
import androidx.core.app.NotificationManagerCompat

import app.util.BiometricAuthenticator
import app.util.ContextHelper

import com.dalvitor.mediaportal.DalvitorApplication
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterBuilder

import dagger.Module
import dagger.Provides

import io.intercom.android.sdk.push.IntercomPushClient

import javax.inject.Singleton

@Module
class SystemServicesModule {
    @Singleton
    @Provides
    fun provideBiometricHelper(
        biometricManager: BiometricManager,
        resources: Resources
    ): BiometricAuthenticator {
        return BiometricAuthenticator(
            biometricsManager = biometricManager,
            resources = resources
        )
    }

    @Singleton
    @Provides
    fun provideBiometricManager(context: Context): BiometricManager {
        // BiometricManager.from gives access to whether biometric authentication is available on
        // the device.
        return BiometricManager.from(context)
    }

    @Singleton
    @Provides
    fun provideClipboardManager(context: Context): ClipboardManager {
        // getSystemService returns an untyped object; the cast throws if the service is null or of
        // another type.
        return context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    @Singleton
    @Provides
    fun provideContext(application: DalvitorApplication): Context {
        return application.applicationContext
    }

    @Singleton
    @Provides
    fun provideDexterPermission(context: Context): DexterBuilder.Permission {
        // The same permission builder is handed to every injection point, since the binding is a
        // singleton.
        return Dexter.withContext(context)
    }

    @Singleton
    @Provides
    fun provideDownloadManager(context: Context): DownloadManager {
        return context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    @Singleton
    @Provides
    fun provideContextHelper(context: Context): ContextHelper {
        return ContextHelper(context)
    }

    @Singleton
    @Provides
    fun provideIntercomPushClient(): IntercomPushClient {
        return IntercomPushClient()
    }

    @Singleton
    @Provides
    fun provideNotificationManagerCompat(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }

    @Singleton
    @Provides
    fun provideResources(context: Context): Resources {
        return context.resources
    }
}
