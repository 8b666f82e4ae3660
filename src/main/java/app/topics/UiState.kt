/*
 * UI states: idle, a text message, or a failure carrying its exception.
 */
package app.topics

sealed class UiState {
    class Message2(val message: String) : UiState()
    object Idle : UiState()
    class Failure(val exception: Exception) : UiState()
}
