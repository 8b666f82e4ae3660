/*
 * Decides where the app goes at launch. It asks SplashViewModel to check the launch, then reacts
 * to its streams by opening login, biometrics or main. An authenticated launch may go through an
 * account status check first. An inactive or unknown status triggers a logout, and a cancelled or
 * failed logout ends on login. The extras that launched this screen are handed on to main.
 */
package com.dalvitor.mediaportal.presentation.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.base.BaseActivity
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.biometrics.BiometricsActivity
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import javax.inject.Inject
import app.domain.repository.UserSessionStore
import app.settings.ContactResult
import splash.AccountStatus
import splash.SplashEvent
import splash.SplashViewModel
import app.util.isPastMillis
import app.util.observeNonNull
import app.util.toNonNullLiveData

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor Android needs to
 * create the activity; that path always uses the splash layout.
 */
class SplashActivity(private val layoutResId: Int = R.layout.activity_splash) : BaseActivity() {
    override val layoutId: Int? get() = layoutResId

    @Inject
    lateinit var storageRepository: UserSessionStore

    private val viewModel: SplashViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is true only for this first check; the retry after an error passes false.
        viewModel.checkAppLaunch(true)
        observeNavigationEvents()
        observeSessionState()
    }

    private fun handleLogoutState(logout: Boolean) {
        if (logout) {
            navigateToLogin()
        }
    }

    private fun handleLoggedInState(loggedIn: Boolean) {
        if (loggedIn) {
            navigateToMain()
        }
    }

    private fun handleBiometricsRequired(loggedIn: Boolean) {
        if (loggedIn) {
            startActivity(Intent(this, BiometricsActivity::class.java))
        }
    }

    private fun observeSessionState() {
        // The three flags are handled in this order within one update, so a state with more than
        // one flag set starts login, biometrics and main in turn.
        viewModel.uiState.observe(this, Observer { event ->
            handleLogoutState(event.navigateToLogin)
            handleBiometricsRequired(event.toShowBiometricsScreen)
            handleLoggedInState(event.toShowNextScreen)
        })
    }

    private fun observeNavigationEvents() {
        viewModel.getSplashEvents().toNonNullLiveData().observeNonNull(this) {
            when (it) {
                is SplashEvent.Authenticated -> {
                    if (it.isAuthenticated) {
                        // A past lastUpdated (the time of the last account check) means the
                        // account status is checked before entering main. Otherwise main opens
                        // straight away.
                        if (storageRepository.getLastUpdated().isPastMillis()) {
                            viewModel.checkAccountStatus()
                        } else {
                            navigateToMain()
                        }
                    } else {
                        navigateToLogin()
                    }
                }
                is SplashEvent.Failure -> {
                    // The error is shown, and its callback runs the launch check again with false,
                    // so each failure leads to a retry.
                    errorComponent.showError(it.exception, true, callback = {
                        viewModel.checkAppLaunch(false)
                    })
                }
                else -> {}
            }
        }
        viewModel.getAccountStatus().toNonNullLiveData().observeNonNull(this) {
            when (it) {
                is AccountStatus.Active -> {
                    // Only an Active status whose flag is true opens main; a false flag or any
                    // other status logs out.
                    if (it.isAccountActive) navigateToMain() else viewModel.logout()
                }
                else -> viewModel.logout()
            }
        }
        viewModel.getLogoutResult().toNonNullLiveData().observeNonNull(this) {
            when (it) {
                is ContactResult.CancelledResult -> {
                    navigateToLogin()
                }
                is ContactResult.FailureResult -> {
                    navigateToLogin()
                }
                else -> {}
            }
        }
    }

    private fun navigateToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // Only this splash is finished.
        finish()
    }

    private fun navigateToMain() = startMainActivity(intent.extras)

    private fun startMainActivity(bundle: Bundle?) {
        val intent = Intent(this, MainActivity::class.java)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
        // finishAffinity also closes the activities below with the same affinity, so back from
        // main does not return to them.
        finishAffinity()
    }
}
