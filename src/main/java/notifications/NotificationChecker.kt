/*
 * Single check of whether notifications are enabled; PushNotificationPoster implements it.
 */
package notifications

interface NotificationChecker {
    fun areNotificationsEnabled(): Boolean
}
