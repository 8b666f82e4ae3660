/*
 * Covers the push path: FirebaseService receives a data message and posts a notification, and
 * PushNotificationReceiver handles that notification's tap and starts an activity that depends on
 * whether the app is in the foreground. push builds the message from the first server item, checks
 * the posted notification and returns its saved content intent. open hands that intent to the
 * receiver and returns the activity it started. Two more tests cover a refreshed token, which is
 * stored and registered with the server, and the event AppShareReceiver posts for the chosen app.
 */
package com.dalvitor.mediaportal.export

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.player.FeedEvent
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.DalvitorApplication
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import com.dalvitor.mediaportal.services.AppShareReceiver
import com.dalvitor.mediaportal.services.FirebaseService
import com.dalvitor.mediaportal.services.PushNotificationReceiver
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages, their notification and its tap, the push token, and the share receiver. */
@RunWith(RobolectricTestRunner::class)
class PushTest : StandInTest() {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun push(): Intent {
        val item = server.state.items.first()
        val service = Robolectric.buildService(FirebaseService::class.java).create().get()
        // subtitle carries the item's headline, and the notification's title is later asserted to
        // be that headline rather than "My feed".
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(
            "category" to "feed_notification", "media_item_id" to "${item.id}", "prospect_id" to "${item.prospectId}",
            "saved_search_id" to "S1", "title" to "My feed", "subtitle" to item.headline, "body" to item.summary)).build())
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Group summary notifications are skipped, so the first remaining notification is the one
        // for this message.
        val posted = manager.allNotifications.first { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
        assertEquals("feed_notification", posted.channelId)
        assertEquals(item.headline, shadowOf(posted).contentTitle)
        // The Robolectric shadow of the PendingIntent exposes the Intent it wraps, which is what a
        // tap would deliver.
        val tap = shadowOf(posted.contentIntent).savedIntent
        // The tap intent carries a parcelable NewsFeed whose mediaItemId is the item id as a
        // string.
        assertEquals("${item.id}", tap.getParcelableExtra<NewsFeed>(MainActivity.EXTRA_NEWS_FEED)!!.mediaItemId)
        return tap
    }

    private fun open(tap: Intent): Intent {
        val receiver = Robolectric.buildIntentService(PushNotificationReceiver::class.java, tap).create().get()
        // onHandleIntent is protected on IntentService, so it is looked up and called by
        // reflection after setAccessible.
        val handle = PushNotificationReceiver::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        handle.invoke(receiver, tap)
        // nextStartedActivity takes the most recent activity start recorded on the application.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aPushWhileTheAppIsInTheBackgroundOpensTheSplash() {
        // No activity is running, so the tap opens the splash and passes the news feed extra on to
        // it.
        val started = open(push())
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        assertTrue(started.hasExtra(MainActivity.EXTRA_NEWS_FEED))
    }

    @Test
    fun aPushWhileTheAppIsInUseOpensTheItemInMainActivity() {
        signIn()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Setting up MainActivity must put the application in the foreground before the tap is
        // handled.
        assertTrue((app as DalvitorApplication).isInForeground())
        val started = open(push())
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // In the foreground the tap opens MainActivity and sets the extra that asks it to pop all
        // fragments.
        assertTrue(started.getBooleanExtra(MainActivity.EXTRA_POP_ALL_FRAGMENTS, false))
    }

    @Test
    fun aNewTokenIsStoredAndRegisteredWithTheServer() {
        signIn()
        PreferenceStore(app).setNotificationsEnabled(true)
        Robolectric.buildService(FirebaseService::class.java).create().get().onNewToken("token-42")
        // getProspectId returns the new token that the service stored.
        assertEquals("token-42", PreferenceStore(app).getProspectId())
        // Registration completes in the background, so this polls up to 50 times at 100 ms (about
        // five seconds). It returns as soon as the server holds the token as a device key.
        repeat(50) { if (server.state.devices.containsKey("token-42")) return; Thread.sleep(100) }
        throw AssertionError("device not registered: ${server.state.devices.keys}")
    }

    @Test
    fun theShareReceiverPostsTheChosenApp() {
        val receiver = AppShareReceiver()
        // The first call, with no chosen component, comes before subscribing, so anything it posts
        // is not observed. assertValue then requires exactly one value, from the second call.
        receiver.onReceive(app, Intent())
        val shared = receiver.eventBus.observeEvents(FeedEvent.ShareApp::class.java).map { it.appName }.test()
        receiver.onReceive(app, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(app, MainActivity::class.java)))
        // The chosen component belongs to this app, so the posted name is the app's own label.
        shared.assertValue(app.packageManager.getApplicationLabel(app.applicationInfo).toString())
    }
}
