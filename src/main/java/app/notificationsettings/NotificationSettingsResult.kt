/*
 * Outcomes in three sealed groups: loading the subscription, toggling one feed tile, and toggling
 * the master switch. Each group has a loading or idle case, a success, and a failure holding an
 * Exception; feed tile failures also keep the saved search id, position and requested state.
 */
package app.notificationsettings

import com.dalvitor.mediaportal.domain.models.Subscription

sealed class NotificationSettingsResult {
    sealed class SubscriptionResult : NotificationSettingsResult() {
        object SubscriptionLoading : SubscriptionResult()

        class SubscriptionSuccess(val subscription: Subscription) : SubscriptionResult()

        class SubscriptionFailure(val error: Exception) : SubscriptionResult()
    }

    sealed class FeedTileResult  : NotificationSettingsResult() {
        /**
         * A class rather than an object, so each FeedTileLoading is a separate instance.
         */
        class FeedTileLoading: FeedTileResult()
        class FeedTileSuccess(val subscription: Subscription,
                              val savedSearchId : String,
                              val position : Int,
                              val isActive: Boolean) : FeedTileResult()
        class FeedTileFailure(val savedSearchId : String,
                              val position : Int,
                              val isActive: Boolean,
                              val error: Exception) : FeedTileResult()
    }

    sealed class ToggleResult : NotificationSettingsResult() {
        object ToggleIdle                       : ToggleResult()
        class ToggleSuccess(val isActive : Boolean) : ToggleResult()
        class ToggleFailure(val isActive : Boolean,
                            val error: Exception    ) : ToggleResult()
    }
}
