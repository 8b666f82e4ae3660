package app.player

import bj.a_2

/**
 * Error callback that forwards every throwable to a_2.d unchanged.
 */
object LogErrorFunction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        a_2.d(throwable)
    }
}
