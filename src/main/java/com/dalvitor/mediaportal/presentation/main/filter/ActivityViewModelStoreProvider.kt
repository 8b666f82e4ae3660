/*
 * Supplies the hosting activity's ViewModelStore, so view models created through it are shared at
 * activity scope.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
