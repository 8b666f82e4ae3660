package notifications

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

/** Actions from a topic's notification settings to its e-mail filters and to its e-mail recipients. */
class TopicNotificationSettingsFragmentDirections private constructor() {
    companion object {
        fun actionFiltersFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_settings_to_nav_topic_notification_filters)

        fun actionRecipientsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_settings_to_nav_topic_notification_recipients)
    }
}
