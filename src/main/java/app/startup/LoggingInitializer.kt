/*
 * Installs a Timber tree at startup that forwards error-level logs to Crashlytics. Only Log.ERROR
 * entries whose throwable is not a BaseException are reported. A missing throwable is replaced by
 * an Exception built from the message, and priority, message and any tag are attached as custom
 * keys before recording.
 */
package app.startup

import android.app.Application
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalvitor.mediaportal.data.network.error.BaseException
import javax.inject.Inject
import timber.log.Timber

class LoggingInitializer @Inject constructor() : AppInitializer {

    override fun initialize(application: Application) {
        Timber.plant(CrashlyticsTree())
    }

    inner class CrashlyticsTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

            // A null throwable also passes this check, since null is not a BaseException.
            if (priority == Log.ERROR && t !is BaseException) {
                val exception = t ?: Exception(message)

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey(PRIORITY_KEY, priority)
                    tag?.let { setCustomKey(TAG_KEY, it) }
                    setCustomKey(MESSAGE_KEY, message)
                    recordException(exception)
                }
            }
        }
    }

    companion object {
        private const val PRIORITY_KEY = "priority"
        private const val TAG_KEY = "tag"
        private const val MESSAGE_KEY = "message"
    }
}
