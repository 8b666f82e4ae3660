package app.domain.repository

import com.dalvitor.mediaportal.domain.models.Bootstrap
import io.reactivex.Single

/**
 * getBootstrap is asynchronous, but the two checks are synchronous and take a Bootstrap that has
 * already been fetched. Callers must fetch before they can test update or maintenance state.
 */
interface BootstrapRepository {

    /**
     * This will get bootstrap file and return bootstrap object
     *
     * @return This will return bootstrap object
     */
    fun getBootstrap(): Single<Bootstrap>

    /**
     * This will check whether an app update is required for the given bootstrap
     *
     * @return This will return true if an update is required
     */
    fun isUpdateRequired(bootstrap: Bootstrap): Boolean

    /**
     * This will check whether the given bootstrap is in maintenance mode
     *
     * @return This will return true if maintenance mode is on
     */
    fun isMaintenanceMode(bootstrap: Bootstrap): Boolean
}
