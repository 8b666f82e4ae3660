/*
 * Turns a permissions response into UserPermissions, treating a missing value for four of its
 * flags as false.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.UserPermissionsResponse
import com.dalvitor.mediaportal.domain.models.UserPermissions
import javax.inject.Inject
import javax.inject.Singleton
import mapper.Mapper

@Singleton
class UserPermissionsMapper @Inject constructor(): Mapper<UserPermissionsResponse, UserPermissions>() {

    /**
     * offBriefSearchInternal is passed through as received, while the other four flags default to
     * false when null.
     */
    override fun map(from: UserPermissionsResponse): UserPermissions {
        return UserPermissions(
                showSentiments = from.showSentiments ?: false,
                showMediaStream = from.showMediaStream ?: false,
                readOnlySentiments = from.readOnlySentiments ?: false,
                offBriefSearch = from.offBriefSearch ?: false,
                offBriefSearchInternal = from.offBriefSearchInternal
        )
    }
}
