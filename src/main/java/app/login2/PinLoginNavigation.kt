/*
 * Builds the navigation action to the PIN login destination and passes an optional otp string as
 * the "otp" bundle argument.
 */
package app.login2

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class PinLoginNavigation {
    companion object{
        fun toNavigateToPinLogin(otp: String?) : NavDirections = NavigateToPinLoginFragment(otp)
    }
    private data class NavigateToPinLoginFragment(val otp: String? = null): NavDirections{
        override fun getArguments(): Bundle {
            val bundle = Bundle()
            // A null otp is still stored under the key, so the destination gets the key with a
            // null value.
            bundle.putString("otp", otp)
            return bundle
        }

        override fun getActionId(): Int {
            return R.id.navigateToPinLoginFragment
        }

    }
}
