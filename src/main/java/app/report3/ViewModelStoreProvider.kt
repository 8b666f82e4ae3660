package app.report3

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the view model store of the hosting activity rather than of the fragment, so the
 * view model is shared with the activity.
 */
class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * Throws IllegalStateException when the fragment is not attached to an activity.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
