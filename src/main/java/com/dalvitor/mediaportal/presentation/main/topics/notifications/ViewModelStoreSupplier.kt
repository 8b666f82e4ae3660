/*
 * Supplies the fragment's host activity's ViewModelStore, so view models created with it are
 * shared across that activity; requireActivity throws when the fragment is detached.
 */
package com.dalvitor.mediaportal.presentation.main.topics.notifications

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        val activity: ComponentActivity = fragment.requireActivity()
        return activity.viewModelStore
    }
}
