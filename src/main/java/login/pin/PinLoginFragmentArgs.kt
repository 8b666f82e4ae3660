/*
 * Navigation arguments that hold one optional OTP string, rebuilt from a Bundle whose "otp" key is
 * read only when present and otherwise left null.
 */
package login.pin

import android.os.Bundle
import androidx.navigation.NavArgs

data class PinLoginFragmentArgs(
    val otp: String? = null
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PinLoginFragmentArgs {
            // The class loader is set on the bundle before it is read.
            bundle.classLoader = PinLoginFragmentArgs::class.java.classLoader
            val otp = if (bundle.containsKey("otp")) {
                bundle.getString("otp")
            } else {
                null
            }
            return PinLoginFragmentArgs(otp)
        }
    }
}
