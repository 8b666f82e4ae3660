package app.navigation.directions

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

/** From a topic's e-mail recipients to the screen that adds recipients. */
object RecipientDirections {
    fun toAddRecipient(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_topic_notification_recipients_to_nav_topic_notification_add_recipients)
}
