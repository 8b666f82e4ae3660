/*
 * Sends analytics to Firebase: user properties come from the stored user profile, and events come
 * from an EventParams map turned into a Bundle. trackAction, trackState and trackScreen each add
 * one name key to the caller's EventParams, then pass it to logEvent under the event name
 * "action". A global instance in the companion lets code reach a tracker without injection, but it
 * must be assigned before first use.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.domain.repository.UserSessionStore
import app.util.putMapIntoBundle
import app.util.trimToLength
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FirebaseAnalyticsTracker @Inject constructor(context: Context, private val storageRepository: UserSessionStore) : AnalyticsTracker {
    private var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Blank values are skipped, so Firebase keeps whatever it last held for that property; other
     * values go through trimToLength(36) first.
     */
    private fun setUserProperty(name: String, value: String) {
        if (!value.isBlank()) {
            firebaseAnalytics.setUserProperty(name, value.trimToLength(36))
        }
    }

    override fun setUserProperties() {
        // A null profile sets nothing, not even InternalUser, which is read from the permissions
        // rather than the profile.
        storageRepository.getUserProfile()?.let { user ->
            setUserProperty("UserID", user.userID)
            setUserProperty("AccountTeamName", user.accountTeamName)
            setUserProperty("AccountManager", user.accountManagerName)
            setUserProperty("Company", user.companyName)
            setUserProperty("MPUserCountry", user.userCountry)
            setUserProperty("Portfolio", user.portfolioName)
            setUserProperty("Language", user.locale)
            setUserProperty("InternalUser", storageRepository.getUserPermissions().offBriefSearchInternal.toString())
        }
    }

    override fun clearUserProperties() {
        // Also resets the Firebase user ID, which setUserProperties does not set.
        firebaseAnalytics.setUserId(null)
        firebaseAnalytics.setUserProperty("UserID", null)
        firebaseAnalytics.setUserProperty("AccountTeamName", null)
        firebaseAnalytics.setUserProperty("AccountManager", null)
        firebaseAnalytics.setUserProperty("Company", null)
        firebaseAnalytics.setUserProperty("MPUserCountry", null)
        firebaseAnalytics.setUserProperty("Portfolio", null)
        firebaseAnalytics.setUserProperty("Language", null)
        firebaseAnalytics.setUserProperty("InternalUser", null)
    }

    override fun logScreenView(screenName: String, className: String) {
        val args = Bundle()
        args.putString("screen_name", screenName)
        args.putString("screen_class", className)
        // FirebaseAnalytics.Event.SCREEN_VIEW of later SDKs
        firebaseAnalytics.logEvent("screen_view", args)
    }

    /**
     * Mutates the given EventParams, so a reused instance keeps the actionName key on later calls.
     */
    override fun trackAction(actionName: String, builder: EventParams) {
        builder.withActionName(actionName)
        logEvent("action", builder)
    }

    override fun trackState(stateName: String, builder: EventParams) {
        builder.withStateName(stateName)
        logEvent("action", builder)
    }

    override fun trackScreen(screenName: String, builder: EventParams) {
        builder.withScreenName(screenName)
        logEvent("action", builder)
    }

    override fun logEvent(eventName: String, builder: EventParams) {
        firebaseAnalytics.logEvent(eventName, builder.getParams().putMapIntoBundle())
    }

    /**
     * ANALYTICS_GLOBAL is lateinit, so reading it before assignment throws
     * UninitializedPropertyAccessException. trackShare passes no EventParams, so a fresh empty one
     * is built and only actionName is sent.
     */
    companion object {
        // Global tracker instance
        lateinit var ANALYTICS_GLOBAL: AnalyticsTracker
        var screenDepth = 0

        /**
         * The share action of a feed list's selection.
         */
        fun trackShare(analytics: AnalyticsTracker) = analytics.trackAction("Tap - Share")
    }
}
