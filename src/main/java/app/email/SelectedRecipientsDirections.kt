/*
 * Builds the navigation action from the selected-recipients screen to the email recipient picker
 * through a companion factory.
 */
package app.email

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class SelectedRecipientsDirections private constructor() {
    companion object {
        fun actionToEmailRecipientPicker(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_selectedRecipientsFragment_to_emailRecipientPickerFragment)
        }
    }
}
