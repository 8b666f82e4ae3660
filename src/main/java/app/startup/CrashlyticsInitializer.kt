/*
 * A startup step that switches Crashlytics data collection on at runtime each time initialize is
 * called.
 */
package app.startup

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject

class CrashlyticsInitializer @Inject constructor() : AppInitializer {
    override fun initialize(application: Application) {
        // Enable Crashlytics data collection at runtime
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }
}
