/*
 * Builds a UserProfile from a decoded JWT payload, taking identity, account, locale and time zone
 * fields from its user block. If the user block or a string field is missing, that field defaults
 * to an empty string. timeID, languageID, countryID and isSEAUser stay nullable instead.
 */
package app.mapper

import app.util.toDateFromSeconds
import com.dalvitor.mediaportal.data.network.models.JWTPayload
import com.dalvitor.mediaportal.domain.models.UserProfile
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Maps network response models to domain models.
 */
@Singleton
class UserProfileMapper2 @Inject constructor() :
    Mapper<JWTPayload, UserProfile>() {
    /**
     * Map JWTPayload DTO to UserProfile domain model
     */
    override fun map(from: JWTPayload): UserProfile {
        return UserProfile(
            userID =  from.user?.userId ?: "",
            email =  from.user?.email ?: "",
            userName =  from.user?.userName ?: "",
            displayName =  from.user?.displayName ?: "",
            customerNumber =  from.user?.customerNumber ?: "",
            accountTeamEmail =  from.user?.accountTeamEmail ?: "",
            accountManagerEmail =  from.user?.accountManagerEmail ?: "",
            timeZone =  from.user?.timeZone ?: "",
            timeID =  from.user?.timeID,
            currency =  from.user?.currencyPrefix ?: "",
            languageID =  from.user?.userLanguageID,
            countryID =  from.user?.countryID,
            userCountry =  from.user?.country ?: "",
            locale =  from.user?.userLocale ?: "",
            isSEAUser =  from.user?.isSEAUser,
            expireDate =  from.exp.toDateFromSeconds(),
        )
    }
}
