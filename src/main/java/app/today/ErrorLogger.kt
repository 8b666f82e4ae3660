/*
 * Sends any throwable it receives to Timber as an error log.
 */
package app.today

import timber.log.Timber

internal object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}
