/*
 * Callback contract with a single onDismiss2 notification that takes no arguments.
 */
package com.dalvitor.mediaportal.presentation.main.filter

interface DismissListener {
    fun onDismiss2()
}
