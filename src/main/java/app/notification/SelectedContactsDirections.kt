/*
 * Returns an argument-free navigation action from the selected contacts destination to the add
 * contacts destination.
 */
package app.notification

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class SelectedContactsDirections {

    companion object {
        fun toAddContacts(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_topic_notification_selected_contacts_to_nav_topic_notification_add_contacts)

    }
}
