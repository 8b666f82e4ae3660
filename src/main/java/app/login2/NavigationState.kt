package app.login2

/**
 * The one navigation PinLoginViewModel signals: on to the security-code screen. It carries no data.
 */
object NavigationState
