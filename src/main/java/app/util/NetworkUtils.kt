/*
 * Reports connectivity from the active network of the system connectivity service.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkUtils {
    companion object {
        /**
         * A null context, a missing service or no active network yields false instead of an
         * exception.
         */
        fun isOnline(context: Context?): Boolean {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivityManager is ConnectivityManager) {
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                return networkInfo?.isConnected ?: false
            }
            return false
        }
    }
}
