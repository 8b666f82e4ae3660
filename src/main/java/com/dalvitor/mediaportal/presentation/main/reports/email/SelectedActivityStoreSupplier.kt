package com.dalvitor.mediaportal.presentation.main.reports.email

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

// Supplies the host activity's store so the view model is shared with the activity.
class SelectedActivityStoreSupplier(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * requireActivity throws when the fragment is detached, so the store is resolved only once
     * attached.
     */
    override fun invoke():  ViewModelStore {
        val activity = fragment.requireActivity()
        return activity.viewModelStore
    }
}
