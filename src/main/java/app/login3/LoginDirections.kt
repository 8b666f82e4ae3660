/*
 * Builds the navigation action that leads from login to the passwordless sign-in screen.
 */
package app.login3

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class LoginDirections {

    companion object {
        fun toSignInWithoutPassword(): NavDirections {
            return ActionOnlyNavDirections(R.id.navigateToSingInWithoutPasswordLoginFragment)
        }
    }
}
