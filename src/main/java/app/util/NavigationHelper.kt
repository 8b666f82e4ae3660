package app.util

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigates only when the current destination holds the action: a second tap that arrives after the first one has
 * already left the screen is dropped instead of throwing.
 */
fun NavController.safeNavigate(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null) navigate(directions)
}

fun navigate(navController: NavController, directions: NavDirections) = navController.safeNavigate(directions)

object NavigationHelper {
    fun navigate(navController: NavController, directions: NavDirections) = navController.safeNavigate(directions)
}
