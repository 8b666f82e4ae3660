/*
 * Exposes the web network service's user details as a UserDetailsSource, passing the call straight
 * through with no mapping or caching.
 */
package app.repository

import com.dalvitor.mediaportal.data.network.WebNetworkService
import com.dalvitor.mediaportal.data.network.models.UserDetailsResponse
import io.reactivex.Single
import app.domain.repository.UserDetailsSource
import javax.inject.Inject

class WebUserRepository @Inject constructor(
    private val networkService: WebNetworkService
) : UserDetailsSource {
    override fun getUserDetails(): Single<UserDetailsResponse> {
        return networkService.getUserDetails()
    }
}
