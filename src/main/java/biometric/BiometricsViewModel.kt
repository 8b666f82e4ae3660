package biometric

import androidx.biometric.BiometricPrompt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.util.BiometricAuthenticator
import javax.inject.Inject

/**
 * Runs the biometric prompt of BiometricsActivity and chooses where a successful unlock leads:
 * main when onboarding is complete and no search is active (as after login), else onboarding.
 */
class BiometricsViewModel @Inject constructor(
    private val biometricAuthenticator: BiometricAuthenticator,
    private val storageRepository: UserSessionStore
) : BaseViewModel() {

    data class BiometricsState(
        val shouldRouteToOnBoarding: Boolean = false,
        val shouldRouteToMain: Boolean = false,
        val isLoading: Boolean = false
    )

    private val mutableState = MutableLiveData(BiometricsState())
    val state: LiveData<BiometricsState> = mutableState

    fun setPrompt(prompt: BiometricPrompt) {
        mutableState.value = BiometricsState(isLoading = true)
        biometricAuthenticator.authenticate(prompt)
    }

    fun onBiometricsSucceeded() {
        val toMain = storageRepository.isOnboardingComplete() && !storageRepository.isSearchActive()
        mutableState.value = BiometricsState(shouldRouteToOnBoarding = !toMain, shouldRouteToMain = toMain)
    }
}
