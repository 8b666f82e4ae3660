/*
 * Maps a user profile response to a UserProfile field by field. Leading and trailing whitespace is
 * trimmed from the company name, and every other value is copied unchanged.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.UserProfileResponse
import com.dalvitor.mediaportal.domain.models.UserProfile
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserProfileMapper @Inject constructor() : Mapper<UserProfileResponse, UserProfile>() {
    override fun map(from: UserProfileResponse): UserProfile {
        return UserProfile(
            userID = from.userId,
            portfolioName = from.portfolioName,
            accountManagerName = from.accountManagerName,
            accountTeamName = from.accountTeamName,
            companyName = from.companyName.trim(),
            userType = from.userType,
            userCountry = from.userCountry
        )
    }
}
