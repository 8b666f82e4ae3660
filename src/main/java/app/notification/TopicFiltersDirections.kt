/*
 * Creates argument-free navigation actions from the topic notification filters destination to each
 * of its sub-destinations: sentiments, media outlets, contacts, media types and selected
 * locations. Each call builds a new ActionOnlyNavDirections that holds just the action id, so the
 * destination receives an empty argument bundle.
 */
package app.notification

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class TopicFiltersDirections {

    companion object {
        fun toFilterSentiments(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_filters_to_nav_topic_notification_filters_sentiments)
        fun toFilterMediaOutlets(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_filters_to_nav_topic_notification_filters_media_outlets)
        fun toFilterContacts(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_filters_to_nav_topic_notification_filters_contacts)
        fun toFilterMediaTypes(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_filters_to_nav_topic_notification_filters_media_types)
        fun toSelectedLocations(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_filters_to_nav_topic_notification_selected_locations)
    }
}
