/*
 * Onboarding feed screen that only hands its layout id to BaseFragment, adding no behavior.
 */
package app.onboarding2

import app.base.BaseFragment
import com.dalvitor.mediaportal.R

class OnboardingFeedFragment(
    override val layoutId: Int = R.layout.fragment_onboarding_feed
) : BaseFragment() {


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
