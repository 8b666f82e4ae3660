/*
 * Three load states that carry no data: empty, loading and idle.
 */
package app.player

sealed class SimpleState {
    object Empty : SimpleState()
    object Loading : SimpleState()
    object Idle : SimpleState()
}
