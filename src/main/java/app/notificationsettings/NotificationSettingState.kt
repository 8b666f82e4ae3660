/*
 * Holds the notification settings page state; each method returns a copy with some fields changed,
 * but feedSubscriptions and isToUpdateList are var, so the receiver can change too. Feed tile
 * toggles flip isSubscriptionEnabled only on the feed whose savedSearchID matches. The other
 * methods set the isLoading, masterSubscription and updatingSubscription flags.
 */
package app.notificationsettings

import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.Subscription

/**
 *
 * A state container for Notification Settings page
 *
 */
data class NotificationSettingState( val isLoading : Boolean = true,
                                     val masterSubscription : Boolean = false,
                                     val updatingSubscription : Boolean = false,
                                     var feedSubscriptions : List<FeedTile> = emptyList(),
                                     var isToUpdateList  : Boolean = true
) {
    // Update saved search with a subscription
    fun withSavedSearchActive(savedSearchId : String, isActive : Boolean) : NotificationSettingState {
        // Every feed is copied, so the result shares no FeedTile objects with this state; toggling
        // id "a" in [a, b] changes only a, and an id that matches nothing leaves all values the
        // same.
        val feeds  = feedSubscriptions.map { feed ->
            when (savedSearchId) {
                feed.savedSearchID  -> feed.copy(isSubscriptionEnabled = isActive)
                else                -> feed.copy()
            }
        }
        return copy(feedSubscriptions = feeds)
    }

    /**
     * Copies with the same list, giving a new instance that equals this one.
     */
    fun refresh() : NotificationSettingState
        = copy(feedSubscriptions = feedSubscriptions)

    // Update user subscription
    fun withSubscription(subscription : Subscription, savedSearchId: String, isActive: Boolean) : NotificationSettingState {
        // This writes to the receiver before copy(), so both this state and the returned one have
        // isToUpdateList = false; the feeds come from the subscription, not from
        // feedSubscriptions.
        isToUpdateList = false
         val feeds = subscription.feedSubscriptions.map { feed ->
             when (savedSearchId) {
                 feed.savedSearchID  -> feed.copy(isSubscriptionEnabled = isActive)
                 else                -> feed.copy()
             }
         }
        return copy(feedSubscriptions = feeds)
    }

    // Stop loading
    fun reset() : NotificationSettingState
            = copy(isLoading = false)

    // Set page to loading
    fun startLoading() : NotificationSettingState = copy(isLoading = true)

    // Set subscription data
    fun withSubscriptionData(subscription : Subscription) : NotificationSettingState {
        // Leaves updatingSubscription and isToUpdateList as they are.
        return copy(
                isLoading               = false,
                masterSubscription      = subscription.masterSubscription,
                feedSubscriptions       = subscription.feedSubscriptions
                )
    }

    // Set master subscription and stop updating
    fun withMasterSubscription(isActive : Boolean) : NotificationSettingState = copy(masterSubscription = isActive, updatingSubscription = false)

    // Set subscription to update loading
    fun withUpdatingSubscription() : NotificationSettingState = copy(updatingSubscription = true)

    fun withMasterToggle(isActive: Boolean) : NotificationSettingState = copy(masterSubscription = isActive, updatingSubscription = false)
}
