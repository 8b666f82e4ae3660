/*
 * Returns an argument-free navigation action that moves from the media outlet filter destination
 * to the selected media outlets destination.
 */
package app.notification

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class SelectedMediaOutletsDirections {

    companion object {
        fun toSelectedMediaOutlets(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_filters_media_outlets_to_nav_topic_notification_selected_media_outlets)

    }
}
