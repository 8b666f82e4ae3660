/*
 * Supplies the host activity's ViewModelStore, so view models created through it are shared across
 * that activity's fragments.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.recipients

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore

}
