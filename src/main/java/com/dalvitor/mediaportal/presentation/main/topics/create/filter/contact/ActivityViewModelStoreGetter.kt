/*
 * Returns the host activity's ViewModelStore on each call, so a fragment can scope view models to
 * its activity.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.contact

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreGetter(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
