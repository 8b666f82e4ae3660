/*
 * A Boolean supplier whose invocation delegates to isEnabled, which always returns false.
 */
package com.dalvitor.mediaportal.presentation.main

object MainActivityFalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return isEnabled()
    }

    fun isEnabled(): Boolean {
        return false
    }
}
