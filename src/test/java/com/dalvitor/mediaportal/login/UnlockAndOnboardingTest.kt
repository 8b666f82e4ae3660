/*
 * Opens `BiometricsActivity` with a stored session and onboarding marked complete, then acts as
 * the system on a successful biometric check. The prompt's callback and the `AuthenticationResult`
 * constructor are reached by reflection with `isAccessible` set, because the test cannot call them
 * directly. Calling the callback's success method must lead to `MainActivity`.
 */
package com.dalvitor.mediaportal.login

import android.view.View
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.nextActivity
import com.dalvitor.mediaportal.presentation.biometrics.BiometricsActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: the biometric unlock, as splash starts it (onboarding runs from the login in LoginTest). */
@RunWith(RobolectricTestRunner::class)
class UnlockAndOnboardingTest : StandInTest() {
    private val store get() = PreferenceStore(RuntimeEnvironment.getApplication())

    @Test
    fun biometricSuccessOpensMain() {
        signIn()
        // Set before the activity starts; the test expects main, not onboarding, after the unlock.
        store.setIsOnboardingComplete(true)
        val unlock = Robolectric.buildActivity(BiometricsActivity::class.java).setup().get()
        // The progress view is showing while the prompt waits.
        assertTrue(unlock.findViewById<View>(R.id.pbBiometrics).isShown)
        // The prompt's own callback, as the system calls it when the finger is accepted.
        val prompt = ViewModelProvider(unlock).get(BiometricViewModel::class.java)
        val callback = BiometricViewModel::class.java.getDeclaredMethod("getClientCallback")
            .apply { isAccessible = true }.invoke(prompt) as BiometricPrompt.AuthenticationCallback
        // A result with no crypto object and the biometric authentication type.
        val result = BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        callback.onAuthenticationSucceeded(result)
        assertTrue(nextActivity(unlock) is MainActivity)
    }
}
