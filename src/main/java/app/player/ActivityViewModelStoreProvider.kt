/*
 * Resolves the host activity on each invocation and returns its ViewModelStore, giving
 * activity-scoped view models to whoever calls it.
 */
package app.player

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Throws when the fragment is not attached to an activity at call time.
        val activity: ComponentActivity = fragment.requireActivity()
        return activity.viewModelStore
    }
}
