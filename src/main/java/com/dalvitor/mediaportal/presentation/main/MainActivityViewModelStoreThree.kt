/*
 * Each invocation returns the viewModelStore of the ComponentActivity given to the constructor,
 * read at call time rather than stored.
 */
package com.dalvitor.mediaportal.presentation.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelStoreThree(
    private val activity: ComponentActivity
) : (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
