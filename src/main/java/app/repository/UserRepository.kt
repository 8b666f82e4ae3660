/*
 * Implements the user domain repository by calling the network service and turning each response
 * into a domain model, either through a matching mapper or by taking one field from the response.
 * Login and OTP requests add the device's Android ID from DeviceInfo. The session store is only
 * read: hasSession checks the stored access token, and fetchUserProfile merges the stored profile
 * with fresh server data. Each network call returns an Rx Single, so nothing is sent until it is
 * subscribed.
 */
package app.repository

import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.UserDetailResponse
import com.dalvitor.mediaportal.data.network.models.request.LoginRequest
import com.dalvitor.mediaportal.data.network.models.request.LoginWithCredRequest
import com.dalvitor.mediaportal.data.network.models.request.OtpRequest
import com.dalvitor.mediaportal.data.network.models.request.SubscriptionRequest
import com.dalvitor.mediaportal.data.network.models.request.SubscriptionStatusResponse
import com.dalvitor.mediaportal.data.network.models.request.UserDetailRequest
import com.dalvitor.mediaportal.data.network.models.request.UserSettingRequest
import com.dalvitor.mediaportal.domain.models.Otp
import com.dalvitor.mediaportal.domain.models.Subscription
import com.dalvitor.mediaportal.domain.models.User
import com.dalvitor.mediaportal.domain.models.UserCred
import com.dalvitor.mediaportal.domain.models.UserPermissions
import com.dalvitor.mediaportal.domain.models.UserProfile
import io.reactivex.Single
import app.mapper.OtpMapper
import app.mapper.SubscriptionMapper
import app.mapper.UserCredMapper
import app.mapper.UserMapper
import app.mapper.UserPermissionsMapper
import app.mapper.UserProfileMapper
import app.domain.repository.UserSessionStore
import app.util.DeviceInfo
import app.util.isFuture
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserRepository @Inject constructor(
    private val networkService: NetworkService,
    private val deviceProperties: DeviceInfo,
    private val storageRepository: UserSessionStore,
    private val userMapper: UserMapper,
    private val userCredMapper: UserCredMapper,
    private val userProfileMapper: UserProfileMapper,
    private val subscriptionMapper: SubscriptionMapper,
    private val userPermissionsMapper: UserPermissionsMapper,
    private val otpResultMapper: OtpMapper
) : app.domain.repository.UserRepository {
    /**
     * Sends the device token with the active flag as a subscription update, so passing false is
     * sent as is.
     */
    override fun registerDevice(deviceToken: String, isActive: Boolean): Single<Subscription> {
        return networkService.updateSubscription(
            SubscriptionRequest(
                deviceToken,
                active = isActive
            )
        ).map(subscriptionMapper::map)
    }

    /**
     * Exchanges the emailed auth code for a User, sending this device's Android ID along with it.
     */
    override fun verifyAuthCode(email: String, authCode: String): Single<User> {
        return networkService.login(LoginRequest(email, deviceProperties.getAndroidId(), authCode)).map(userMapper::map)
    }

    /**
     * True only when a token is stored, it has an expiry date, and that date is still in the
     * future. A missing token or a missing expiry gives false.
     */
    override fun hasSession(): Boolean {
        val token = storageRepository.getAccessToken()
        return token?.expireDate?.let { it.isFuture() } ?: false
    }

    override fun login(userName: String, pass: String): Single<UserCred> {
        return networkService.loginWithCred(LoginWithCredRequest(userName, pass)).map(userCredMapper::map)
    }

    /**
     * The debug value is forwarded untouched in the OTP request, alongside the email and the
     * Android ID.
     */
    override fun requestOtp(email: String, debug: String): Single<Otp> {
        return networkService.requestOTP(OtpRequest(email, deviceProperties.getAndroidId(), debug)).map(otpResultMapper::map)
    }

    override fun getProviders(): Single<List<Provider>> {
        // Uses a default UserDetailRequest and returns the raw provider list from the response,
        // with no mapper.
        return networkService.getUserDetail(UserDetailRequest()).map{it.subscriptionList}
    }

    override fun fetchUserProfile(): Single<UserProfile> {
        return networkService.fetchUserProfile()
            .map(userProfileMapper::map)
            .map { result ->
            storageRepository.getUserProfile()?.copy(
                userID = result.userID,
                portfolioName = result.portfolioName,
                accountManagerName = result.accountManagerName,
                accountTeamName = result.accountTeamName,
                companyName = result.companyName,
                userType = result.userType,
                userCountry = result.userCountry
            ) ?: result
        }
    }

    override fun updateUserSettings(userSettingRequest: UserSettingRequest): Single<UserDetailResponse> {
        // Only the data part of the settings update response reaches the caller.
        return networkService.updateAFRUserSetting(userSettingRequest).map { it.data }
    }

    override fun getCoverageOption(): Single<String> {
        return networkService.getCoverageOption().map { it.briefIds }
    }

    override fun getThirdPartySubscriptionStatus(providerList: List<Provider>): Single<List<SubscriptionStatusResponse.SubscriptionStatus>> {
        return networkService.getThirdPartySubscriptionStatus(providerList).map { it.data }

    }

    override fun getUserAccountStatus(userId: String): Single<Boolean> {
        // Resolves to the isActive flag from the account status response for the given user.
        return networkService.getUserAccountStatus(userId).map { it.isActive }
    }

    override fun getUserPermissions(): Single<UserPermissions> {
        return networkService.getUserPermissions().map(userPermissionsMapper::map)
    }
}
