/*
 * Navigation flags for the splash screen, all false until one is set by copying the current state.
 */
package splash

data class SplashUiState(
    val toShowNextScreen: Boolean = false,
    val toShowBiometricsScreen: Boolean = false,
    val navigateToLogin: Boolean = false,
)
