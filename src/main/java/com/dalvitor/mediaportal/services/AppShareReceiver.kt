/*
 * Handles a broadcast whose extras name the components the user shared to. Each extra is read as a
 * component, and the label of that component's app is looked up. An analytics action is logged
 * when screenDepth is positive, and a ShareApp event carrying the label is posted on the event
 * bus.
 */
package com.dalvitor.mediaportal.services

import app.analytics.EventParams
import app.analytics.FirebaseAnalyticsTracker
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import dagger.android.DaggerBroadcastReceiver
import javax.inject.Inject
import app.player.FeedEvent
import app.util.RxEventBus

class AppShareReceiver : DaggerBroadcastReceiver() {
    @Inject
    lateinit var eventBus: RxEventBus

    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive performs the Dagger injection, so eventBus is set only after this call.
        super.onReceive(context, intent)
        intent?.extras?.let {
            for (key in it.keySet()) {
                // A failure for one key is printed and the loop moves on to the next key. This
                // covers an extra that is not a ComponentName and a package that is not installed.
                try {
                    // Each extra is expected to hold the component the user shared to
                    val component = it.get(key) as ComponentName
                    // The label is read as text; a null context yields an empty title.
                    val appTitle = context?.packageManager?.let {
                        it.getApplicationLabel(it.getApplicationInfo(component.packageName, PackageManager.GET_META_DATA))
                    }?.toString().orEmpty()
                    if (FirebaseAnalyticsTracker.screenDepth > 0) {
                        val params = EventParams().withPlatformAndItemCount(appTitle, FirebaseAnalyticsTracker.screenDepth.toString())
                        params.withScreenName("Feed Items")
                        FirebaseAnalyticsTracker.ANALYTICS_GLOBAL.trackAction("Select multiple", params)
                    }
                    eventBus.postEvent(FeedEvent.ShareApp(appTitle))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
