/*
 * Four load states; Failed carries an exception only it can set.
 */
package topics.ui

sealed class Outcome {
    object Loading: Outcome()
    class Failed protected constructor(): Outcome() {
        var exception: Exception? = null
            private set
    }
    object Idle: Outcome()
    object Ready: Outcome()
}
