/*
 * Immutable data that PushNotificationFactory produces and PushNotificationPoster turns into a
 * posted notification.
 */
package notifications

import android.app.PendingIntent

class PushNotificationItem(
    val id: Int,
    val contentTitle: String,
    val contentText: String,
    val subText: String,
    val groupID: String,
    val pendingIntent: PendingIntent,
    val channel: PushChannel
)
