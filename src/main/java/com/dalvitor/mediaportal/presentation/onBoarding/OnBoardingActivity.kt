/*
 * Hosts the onboarding layout and records a screen view with the shared view model on each resume.
 */
package com.dalvitor.mediaportal.presentation.onBoarding

import androidx.activity.viewModels
import app.base.BaseActivity
import app.onboarding.OnBoardingEvent
import app.onboarding.OnBoardingViewModel
import com.dalvitor.mediaportal.R

class OnBoardingActivity(
    override val layoutId: Int = R.layout.activity_on_boarding
) : BaseActivity() {

    private val viewModel by viewModels<OnBoardingViewModel> { viewModelFactory }

    override fun onBackPressed() {
        // Back posts a Dismissed event instead of calling super, so the default back handling,
        // which would finish the activity, does not run here.
        rxEventBus.postEvent(OnBoardingEvent.Dismissed)
    }

    override fun onResume() {
        super.onResume()

        viewModel.trackScreenView()
    }
}
