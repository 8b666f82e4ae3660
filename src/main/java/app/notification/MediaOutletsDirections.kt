/*
 * Returns an argument-free navigation action from the selected media outlets destination to the
 * add media outlets destination.
 */
package app.notification

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class MediaOutletsDirections {

    companion object {
        fun toAddMediaOutlets(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_selected_media_outlets_to_nav_topic_notification_add_media_outlets)

    }
}
