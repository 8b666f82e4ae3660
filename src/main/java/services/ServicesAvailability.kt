/*
 * Thin wrapper over GoogleApiAvailability whose private constructor leaves getInstance as the only
 * way in, and each call to it wraps the library's shared instance anew.
 */
package services

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Google Play services check used by BaseActivity: 0 (ConnectionResult.SUCCESS) means available.
 */
class ServicesAvailability private constructor(private val api: GoogleApiAvailability) {

    fun checkAvailability(context: Context): Int = api.isGooglePlayServicesAvailable(context)

    fun makeAvailable(activity: Activity) {
        api.makeGooglePlayServicesAvailable(activity)
    }

    companion object {
        @JvmStatic
        fun getInstance() = ServicesAvailability(GoogleApiAvailability.getInstance())
    }
}
