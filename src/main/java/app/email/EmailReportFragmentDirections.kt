/*
 * Builds the navigation action from the email report screen to the selected-recipients screen
 * through a companion factory.
 */
package app.email

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class EmailReportFragmentDirections private constructor() {
    companion object {
        fun actionToSelectedRecipients(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_emailReportFragment_to_selectedRecipientsFragment)
        }
    }
}
