package com.dalvitor.mediaportal.login

import android.view.View
import android.widget.CompoundButton
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import app.storage.PreferenceStore
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.nextActivity
import com.dalvitor.mediaportal.presentation.biometrics.BiometricsActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs: the biometric unlock and the onboarding pages, as splash and login start them. */
@RunWith(RobolectricTestRunner::class)
class UnlockAndOnboardingTest : StandInTest() {
    private val store get() = PreferenceStore(RuntimeEnvironment.getApplication())

    @Test
    fun biometricSuccessOpensMain() {
        signIn()
        store.setIsOnboardingComplete(true)
        val unlock = Robolectric.buildActivity(BiometricsActivity::class.java).setup().get()
        assertTrue(unlock.findViewById<View>(R.id.pbBiometrics).isShown)
        // The prompt's own callback, as the system calls it when the finger is accepted.
        val prompt = ViewModelProvider(unlock).get(BiometricViewModel::class.java)
        val callback = BiometricViewModel::class.java.getDeclaredMethod("getClientCallback")
            .apply { isAccessible = true }.invoke(prompt) as BiometricPrompt.AuthenticationCallback
        val result = BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        callback.onAuthenticationSucceeded(result)
        assertTrue(nextActivity(unlock) is MainActivity)
    }

    @Test
    fun welcomeThenThreePagesThenTheNotificationChoiceOpenMain() {
        signIn()
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        fun shown(id: Int) = await { onboarding.findViewById<View>(id)?.takeIf { it.isShown } }
        shown(R.id.btnStart).performClick()
        shown(R.id.btnNext).performClick()
        shown(R.id.btnNext).performClick()
        assertFalse(onboarding.findViewById<View>(R.id.btnNext).isShown)
        assertTrue((shown(R.id.notificationSwitcher) as CompoundButton).isChecked)
        shown(R.id.btnGotIt).performClick()
        assertTrue(nextActivity(onboarding) is MainActivity)
        assertTrue(store.isOnboardingComplete())
        assertTrue(store.isSearchActive())  // the notification choice
    }
}
