package app.permissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks for a runtime permission on the screen that owns [fragmentManager] and emits the answer as a
 * [Permission2]: at once when it is already granted, else when the user has answered the system dialog.
 */
class PermissionRequester(private val fragmentManager: FragmentManager) {

    fun request(permission: String): Observable<Permission2> {
        val fragment = fragmentManager.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
        return fragment.request(permission)
    }

    /** Headless fragment that receives the permission result. */
    class RequestFragment : Fragment() {
        private val pending = mutableMapOf<String, PublishSubject<Permission2>>()

        fun request(permission: String): Observable<Permission2> {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                return Observable.just(Permission2(permission, true, false))
            }
            return PublishSubject.create<Permission2>().also {
                pending[permission] = it
                @Suppress("DEPRECATION")
                requestPermissions(arrayOf(permission), REQUEST_CODE)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // An interrupted dialog delivers empty arrays; every pending request is then answered as not granted.
            (if (permissions.isEmpty()) pending.keys.toTypedArray() else permissions).forEachIndexed { i, permission ->
                pending.remove(permission)?.apply {
                    onNext(Permission2(permission, grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permission)))
                    onComplete()
                }
            }
        }
    }

    companion object {
        private const val TAG = "PermissionRequester"
        private const val REQUEST_CODE = 42
    }
}
