/*
 * Checks whether the device can authenticate the user and shows a BiometricPrompt, using prompt
 * info that is built once when the class is constructed. Above API 29 (Q), both the check and the
 * prompt allow strong biometrics or the device credential. On older versions, a plain check is
 * used and the prompt gets a cancel button. canAuthenticate turns the manager's results into three
 * BiometricStatus values.
 */
package app.util

import android.content.res.Resources
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import app.navigation.directions.BiometricStatus
import com.dalvitor.mediaportal.R
import javax.inject.Inject

class BiometricAuthenticator @Inject constructor(
    private val biometricsManager: BiometricManager, private val resources: Resources
) {
    private val sdkVersion = Build.VERSION.SDK_INT
    private val authenticators =
        BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
    /**
     * BiometricPrompt rejects a negative button when the device credential is allowed, so only the
     * older branch sets one.
     */
    private val promptInfo = if (sdkVersion > Build.VERSION_CODES.Q) {
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(resources.getString(R.string.authenticate_biometrics_title))
            .setSubtitle(resources.getString(R.string.authenticate_biometrics_title))
            .setAllowedAuthenticators(authenticators)
            .build()
    } else {
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(resources.getString(R.string.authenticate_biometrics_title))
            .setSubtitle(resources.getString(R.string.authenticate_biometrics_title))
            .setNegativeButtonText(resources.getString(R.string.cancel))
            .build()
    }

    fun canAuthenticate(): BiometricStatus {
        // Above API 29 the strong-biometric-or-credential set is checked. Older devices use the
        // no-argument check.
        return if (sdkVersion > Build.VERSION_CODES.Q) {
            // Any result other than success or no enrolment, such as missing hardware, becomes
            // CANNOT.
            when (biometricsManager.canAuthenticate(authenticators)) {
                BiometricManager.BIOMETRIC_SUCCESS -> BiometricStatus.CAN

                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometricStatus.NO_ENROLLED
                else -> BiometricStatus.CANNOT
            }
        } else {
            when (biometricsManager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_SUCCESS -> BiometricStatus.CAN
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometricStatus.NO_ENROLLED
                else -> BiometricStatus.CANNOT
            }
        }
    }
    /**
     * The caller builds the BiometricPrompt with its own callback, and the result of
     * authentication comes back through that callback.
     */
    fun authenticate(biometricPrompt:BiometricPrompt){
        biometricPrompt.authenticate(promptInfo)
    }
}
