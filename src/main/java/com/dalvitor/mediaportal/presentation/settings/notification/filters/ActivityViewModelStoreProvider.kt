/*
 * Returns the host activity's ViewModelStore whenever it is invoked, so view models created
 * through it are shared activity-wide.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
