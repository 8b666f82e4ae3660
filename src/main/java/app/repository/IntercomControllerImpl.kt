package app.repository

import app.domain.repository.FeedCallback
import app.domain.repository.UserSessionStore
import com.dalvitor.mediaportal.DalvitorApplication
import com.dalvitor.mediaportal.domain.models.UserProfile
import io.intercom.android.sdk.Company
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IntercomControllerImpl @Inject constructor(
        private val application: DalvitorApplication,
        private val storageRepository: UserSessionStore,
        private val intercomPushClient: IntercomPushClient
                                                ) : FeedCallback
{
    override fun onComplete()
    {
        val userProfile: UserProfile? = storageRepository.getUserProfile()
        if ( userProfile != null )
        {
            Registration.create().withUserId( userProfile.userID ).also { Intercom.client().registerIdentifiedUser( it ) }
            val company = Company.Builder().withName( userProfile.companyName ).withCompanyId( userProfile.companyName ).build()
            val userAttributes = UserAttributes.Builder().apply {
                if ( !userProfile.userID.isBlank() ) withUserId( userProfile.userID )
                if ( !userProfile.email.isBlank() ) withEmail( userProfile.email )
                if ( !userProfile.displayName.isBlank() ) withName( userProfile.displayName )
                if ( !userProfile.companyName.isBlank() ) withCompany( company )
                if ( !userProfile.accountManagerEmail.isBlank() ) withCustomAttribute( "accountManagerEmail", userProfile.accountManagerEmail )
                if ( !userProfile.accountTeamEmail.isBlank() ) withCustomAttribute( "accountTeamEmail", userProfile.accountTeamEmail )
                if ( !userProfile.accountManagerName.isBlank() ) withCustomAttribute( "accountDirector", userProfile.accountManagerName )
                if ( !userProfile.userCountry.isBlank() ) withCustomAttribute( "country", userProfile.userCountry )
                if ( userProfile.isSEAUser != null ) withCustomAttribute( "isSEAUser", userProfile.isSEAUser )
                if ( !userProfile.customerNumber.isBlank() ) withCustomAttribute( "customerNumber", userProfile.customerNumber )
                if ( !userProfile.locale.isBlank() ) { withCustomAttribute( "Language", userProfile.locale ) }
                if ( !userProfile.portfolioName.isBlank() ) { withCustomAttribute( "Portfolio", userProfile.portfolioName ) }
            }.build()
            Intercom.client().updateUser( userAttributes )
        }
    }

    override fun onCancel()
    {
        Intercom.client().logout()
    }

    override fun onError( deviceToken: String )
    {
        intercomPushClient.sendTokenToIntercom( application, deviceToken )
    }
}
