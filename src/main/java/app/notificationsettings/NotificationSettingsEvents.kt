/*
 * User actions from the settings page: refresh, the master switch, and one feed tile's switch with
 * its saved search id and position.
 */
package app.notificationsettings

sealed class NotificationSettingsEvents {
    object RefreshEvent : NotificationSettingsEvents()

    class MasterToggleEvent(val isActive: Boolean) : NotificationSettingsEvents()

    class FeedTileToggleEvent(val savedSearchId: String,
                              val position: Int,
                              val isActive: Boolean) : NotificationSettingsEvents()
}
