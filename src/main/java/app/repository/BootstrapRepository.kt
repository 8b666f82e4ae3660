/*
 * Decides from a server bootstrap response whether the app is under maintenance or must be
 * updated, and fetches that response through the network service mapped to a domain Bootstrap.
 * Callers get a Bootstrap from getBootstrap first and then pass it to the two checks, which keep
 * no state.
 */
package app.repository

import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.domain.models.Bootstrap
import io.reactivex.Single
import app.mapper.BootstrapMapper
import app.util.parseDoubleIgnoringDots
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BootstrapRepository @Inject constructor(
    private val networkService: NetworkService,
    private val bootstrapMapper: BootstrapMapper
) : app.domain.repository.BootstrapRepository {

    override fun isMaintenanceMode(bootstrap: Bootstrap): Boolean {
        return bootstrap.isServerUnderMaintenance
    }

    /**
     * An update is required when the built-in version 3.4.10 is listed as unsupported, or when the
     * padded minimum version is numerically larger. For example, a minimum of 3.5.0 becomes
     * 030500, which beats the built-in 030410.
     */
    override fun isUpdateRequired(bootstrap: Bootstrap): Boolean {
        var currentVersionSum = ""

        // Version parts are zero-padded to two digits before comparing
        for (current in "3.4.10".split(".")) {
            if (current.length <= 1) {
                currentVersionSum += "0$current"
            } else {
                currentVersionSum += current
            }
        }

        var serverVersionSum = ""
        for (current in bootstrap.minimumVersion.split(".")) {
            if (current.length <= 1) {
                serverVersionSum += "0$current"
            } else {
                serverVersionSum += current
            }
        }

        return bootstrap.unSupportedVersions.contains("3.4.10") || serverVersionSum.parseDoubleIgnoringDots() > currentVersionSum.parseDoubleIgnoringDots()

    }


    override fun getBootstrap(): Single<Bootstrap> {
        return networkService.checkAppLaunch().map(bootstrapMapper::map)
    }
}
