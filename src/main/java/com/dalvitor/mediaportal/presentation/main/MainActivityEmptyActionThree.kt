/*
 * A no-argument function object whose invocation has no effect, usable as an empty callback.
 */
package com.dalvitor.mediaportal.presentation.main

internal object MainActivityEmptyActionThree : (() -> Unit) {
    override fun invoke() {
        // do nothing
    }
}
