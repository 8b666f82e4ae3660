package app.player

import timber.log.Timber

/**
 * Error callback that forwards every throwable to Timber.d unchanged.
 */
object ErrorLogReference : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e(throwable)
    }
}
