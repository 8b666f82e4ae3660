package app.navigation.directions

/**
 * Result of BiometricAuthenticator.canAuthenticate().
 */
enum class BiometricStatus {
    CAN,
    NO_ENROLLED,
    CANNOT
}
