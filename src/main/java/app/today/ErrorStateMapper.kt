/*
 * Turns a stream error into a Failure state, cast to Exception.
 */
package app.today

internal object ErrorStateMapper : (Throwable) -> UiState {
    override fun invoke(it: Throwable): UiState {
        return UiState.Failure(it as Exception)
    }
}
