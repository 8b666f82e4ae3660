package app.domain.repository

import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.data.network.models.UserDetailResponse
import com.dalvitor.mediaportal.data.network.models.request.SubscriptionStatusResponse
import com.dalvitor.mediaportal.data.network.models.request.UserSettingRequest
import com.dalvitor.mediaportal.domain.models.Otp
import com.dalvitor.mediaportal.domain.models.Subscription
import com.dalvitor.mediaportal.domain.models.User
import com.dalvitor.mediaportal.domain.models.UserCred
import com.dalvitor.mediaportal.domain.models.UserPermissions
import com.dalvitor.mediaportal.domain.models.UserProfile
import io.reactivex.Single

/**
 * Results come back through Single, so each call gives one value or one error per subscription.
 * hasSession is the only member here that answers synchronously, on the caller's thread.
 */
interface UserRepository {

    /**
     * This logs in the user and returns UserCred on success.
     * @param userName: User Name
     * @param pass: User Password
     *
     * @return Single<UserCred>
     */
    fun login(userName: String, pass: String): Single<UserCred>

    /**
     * Gives a boolean value user is logged in or not.
     *
     * @return This will return true user is already logged in and false is not logged in
     */
    fun hasSession(): Boolean

    /**
     * This registers the device token and its active state on backend.
     *
     * @return This will return the Subscription
     */
    fun registerDevice(deviceToken: String, isActive: Boolean): Single<Subscription>

    /**
     * To fetch coverage options.
     *
     * @return This will return coverage options
     */
    fun getCoverageOption(): Single<String>

    /**
     * This will fetch user profile details.
     *
     * @return This will return UserProfile.
     */
    fun fetchUserProfile(): Single<UserProfile>

    /**
     * To update user notification settings on backend.
     *
     * @return This will return updated UserDetailResponse
     */
    fun updateUserSettings(userSettingRequest: UserSettingRequest): Single<UserDetailResponse>

    /**
     * To fetch list of providers
     *
     * @return List of Provider
     */
    fun getProviders(): Single<List<Provider>>

    /**
     * To get subscription status of the given providers
     */
    fun getThirdPartySubscriptionStatus(providerList: List<Provider>): Single<List<SubscriptionStatusResponse.SubscriptionStatus>>

    /**
     * This sends otp to users email id
     */
    fun requestOtp(email: String, debug: String): Single<Otp>

    /**
     * Takes an email together with an auth code and yields a User. A rejected code arrives as an
     * error on the Single, not as a thrown exception.
     */
    fun verifyAuthCode(email: String, authCode: String): Single<User>

    /**
     * Yields one Boolean status for the given user id.
     */
    fun getUserAccountStatus(userId: String): Single<Boolean>

    /**
     * Asynchronous counterpart of UserSessionStore.getUserPermissions, which returns the same type
     * synchronously.
     */
    fun getUserPermissions(): Single<UserPermissions>
}
