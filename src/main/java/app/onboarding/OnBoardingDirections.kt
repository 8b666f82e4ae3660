/*
 * Provides argument-free NavDirections for the navigation action that opens the onboarding
 * fragment.
 */
package app.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R.id as NavigationIds

class OnBoardingDirections {
    companion object {
        fun toOnBoarding(): NavDirections =
            ActionOnlyNavDirections(NavigationIds.navigateToOnBoardingFragment)
    }
}
