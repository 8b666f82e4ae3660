package app.base

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Rebuilds the fragments an activity restores after rotation or process death. A sheet or dialog
 * built with its opener's values and callbacks has no no-argument constructor and cannot be
 * rebuilt from saved state, so it comes back as a dialog that closes at once.
 */
class RestoredFragmentFactory : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
        try {
            super.instantiate(classLoader, className)
        } catch (e: Fragment.InstantiationException) {
            ClosedDialog()
        }

    class ClosedDialog : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }
}
