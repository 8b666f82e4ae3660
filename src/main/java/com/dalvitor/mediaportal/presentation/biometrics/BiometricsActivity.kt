/*
 * Runs a biometric check and then moves the user on according to the view model's state. onCreate
 * builds a prompt whose success callback reports to the view model, hands that prompt over, and
 * only then starts observing state. Each state emission may open onboarding or the main screen,
 * and it shows or hides a progress bar.
 */
package com.dalvitor.mediaportal.presentation.biometrics

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import app.base.BaseActivity
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingActivity
import biometric.BiometricsViewModel

class BiometricsActivity : BaseActivity() {

    override val layoutId: Int = R.layout.fragment_biometrics

    /**
     * Scoped to this activity's view model store, so the same instance and its state survive
     * configuration changes; the factory comes from the base activity.
     */
    private val viewModel: BiometricsViewModel by ViewModelLazy(
        BiometricsViewModel::class,
        { viewModelStore },
        { viewModelFactory }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // create biometrics
        val biometricPrompt = BiometricPrompt(this,
            ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult
                ) {
                    super.onAuthenticationSucceeded(result)
                    viewModel.onBiometricsSucceeded()
                }
            })
        viewModel.setPrompt(biometricPrompt)
        observeState()
    }

    private fun observeState() {
        // Both route checks run on every emission, before the progress update, so a state with
        // both flags set would start both screens.
        viewModel.state.observe(this) {
            routeToOnBoarding(it.shouldRouteToOnBoarding)
            routeToMain(it.shouldRouteToMain)
            updateProgress(it.isLoading)
        }
    }

    private fun updateProgress(shouldShow: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.pbBiometrics)
        if (shouldShow) {
            progressBar.makeVisible()
        } else {
            progressBar.makeGone()
        }
    }

    private fun routeToOnBoarding(shouldRoute: Boolean) {
        if (shouldRoute) {
            openOnBoarding()
        }
    }

    private fun routeToMain(shouldRoute: Boolean) {
        if (shouldRoute) {
            openMainScreen(intent.extras)
        }
    }

    /**
     * Passes this activity's launch extras on to the main screen so data sent here is not lost.
     * finishAffinity then clears the task, so back does not return here.
     */
    private fun openMainScreen(extra: Bundle?) {
        // open main screen
        Intent(this, MainActivity::class.java).apply {
            if (extra != null) {
                putExtras(extra)
            }
        }.also { intent ->
            startActivity(intent)
            // open main screen and clear all activities below it
            finishAffinity()
        }
    }

    /**
     * Only this activity is finished here, unlike the main route, so activities below it stay in
     * the back stack.
     */
    private fun openOnBoarding() {
        startActivity(
            Intent(
                this,
                OnBoardingActivity::class.java
            )
        )
        finish()
    }

}
