/*
 * Posts push messages as system notifications. onMessageReceived has PushNotificationFactory build
 * an item. On Android O and later it registers the item's channel if absent and shows the item
 * only when that channel and app notifications are enabled; earlier versions check only the
 * app-wide setting. showNotification posts the item under its group tag and ID and, from Android
 * N, a group summary under the same tag.
 */
package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.util.getColorCompat
import com.dalvitor.mediaportal.R
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PushNotificationPoster @Inject constructor(
    private val context: Context,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val notificationItemResolver: PushNotificationFactory,
) : NotificationChecker {

    private fun hasChannel(channelId: String): Boolean {
        // Lets createChannel decide whether the channel still needs registering.
        return notificationManagerCompat.getNotificationChannel(channelId) != null
    }
    override fun areNotificationsEnabled(): Boolean {
        return notificationManagerCompat.areNotificationsEnabled()
    }

    fun createChannel(pushNotificationChannel: PushChannel) {
        // The settings below apply only when the channel is first created; an existing channel is
        // left as it is.
        if (!hasChannel(pushNotificationChannel.channelID)) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            // NotificationChannel needs API 26; onMessageReceived calls this only inside its O
            // check.
            val channel =
                NotificationChannel(
                    pushNotificationChannel.channelID,
                    pushNotificationChannel.channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
                    .apply {
                        setShowBadge(true)
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        lightColor = Color.BLUE
                        enableLights(true)
                        setSound(
                            Settings.System.DEFAULT_NOTIFICATION_URI,
                            attributes
                        )
                        enableVibration(true)
                    }
            notificationManagerCompat.createNotificationChannel(channel)
        }
    }

    fun onMessageReceived(map: Map<String, String>) {
        val item = notificationItemResolver.createNotificationItem(map)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = item.channel
            createChannel(channel)
            if (isChannelEnabled(channel.channelID)) {
                showNotification(item)
            }
        } else if (areNotificationsEnabled()) {
            showNotification(item)
        }
    }

    fun isChannelEnabled(channelID: String): Boolean {
        val channel = notificationManagerCompat.getNotificationChannel(channelID)
        // A missing channel, a channel the user set to IMPORTANCE_NONE, or app-wide disabled
        // notifications each block posting.
        return channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE &&
            areNotificationsEnabled()
    }

    fun showNotification(pushNotificationItem: PushNotificationItem) {
        // Auto-cancel removes the notification once it is tapped, and BigTextStyle lets a long
        // body expand.
        val builder = NotificationCompat.Builder(context, pushNotificationItem.channel.channelID)
            .setGroup(pushNotificationItem.groupID)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColorCompat(R.color.blue_800_base))
            .setContentTitle(pushNotificationItem.contentTitle)
            .setContentText(pushNotificationItem.contentText)
            .setSubText(pushNotificationItem.subText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(pushNotificationItem.contentText))
            .setDefaults(-1)
            .setAutoCancel(true)
            .setContentIntent(pushNotificationItem.pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // Tag and ID together identify a notification, so a repeated media item ID within the same
        // saved search replaces the earlier one.
        notificationManagerCompat.notify(
            pushNotificationItem.groupID,
            pushNotificationItem.id,
            builder
        )
        // The summary lets the system bundle the group. Because it shares the tag and uses the
        // fixed ID -1, each message replaces the previous summary rather than adding another.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val summaryNotification = NotificationCompat.Builder(context, pushNotificationItem.channel.channelID)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getColorCompat(R.color.blue_800_base))
                .setGroup(pushNotificationItem.groupID)
                .setGroupSummary(true)
                .setSubText(pushNotificationItem.subText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build()

            notificationManagerCompat.notify(
                pushNotificationItem.groupID,
                -1,
                summaryNotification
            )
        }

    }


}
