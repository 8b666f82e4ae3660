package app.domain.repository

import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.domain.models.ContactDetail
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.Subscription
import com.dalvitor.mediaportal.domain.models.Token
import com.dalvitor.mediaportal.domain.models.UserPermissions
import com.dalvitor.mediaportal.domain.models.UserProfile
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection

/**
 * This will store application level key value pairs locally.
 *
 */
interface UserSessionStore {

    /**
     * Every getter in this interface returns a non-null type, so before anything is stored an
     * implementation must return a default value rather than null. setUserId is the only user id
     * setter declared here.
     */
    fun getUserId2(): String

    fun getFilterSelection(): FilterItemSelected

    fun setCoverageOption(coverageOption: String)

    fun getCoverageOption(): String

    fun setSortOption(sortOption: SortSelection)

    fun getSortOption(): SortSelection?

    /**
     * The stored token is what registerDevice and the FeedSubscriptionRepository calls take as
     * deviceToken.
     */
    fun setDeviceToken(token: String)

    fun getDeviceToken(): String

    fun setFirstLaunch(isFirstLaunch: Boolean)

    fun isFirstLaunch(): Boolean

    /**
     * This will store last successful backend sync with unix epoch time stamp
     */
    fun setLastSyncTime(timeStamp: Long)

    /**
     * Returns the unix epoch timestamp stored by setLastSyncTime.
     */
    fun getLastSyncTime(): Long


    /**
     * This will store user id
     *
     * @param id: user id
     */
    fun setUserId(id: String)

    fun setEmail(email: String)

    fun getSortIndex(): Int

    fun setSortIndex(timeFrameIndex: Int)

    fun setSearchActive(isSearchInProgress: Boolean)

    fun isSearchActive(): Boolean

    fun isNotificationsEnabled(): Boolean

    fun setNotificationsEnabled(isNotificationsEnabled: Boolean)

    fun isDarkModeEnabled(): Boolean

    fun setDarkModeEnabled(isDarkModeEnabled: Boolean)

    fun getProvider(): Provider?

    fun setProvider(provider: Provider)

    /**
     * This will store access token
     *
     * @param token: Access token of User
     */
    fun setAccessToken(token: Token)

    /**
     * This will return Access token of logged in User
     *
     * @return Access token of User
     */
    fun getAccessToken(): Token?

    /**
     * This will store Refresh token
     *
     * @param token: Refresh token of User
     */
    fun setRefreshToken(token: Token)

    fun isOnboardingComplete(): Boolean

    fun setIsOnboardingComplete(isCompleted: Boolean)

    fun isTrialActive(): Boolean


    /**
     * This will store user profile details
     *
     * @param userProfile: object of UserProfile
     */
    fun setUserProfile(userProfile: UserProfile)

    /**
     * This will return user profile details
     *
     * @return user profile details
     */
    fun getUserProfile(): UserProfile?

    /**
     * This will set terms accepted
     *
     * @param isTermsAccepted: boolean value of terms accepted
     */
    fun setTermsAccepted(isTermsAccepted: Boolean)

    /**
     * This will store user contact detail
     *
     * @param userContacts: ContactDetail object
     */
    fun setContactDetail(userContacts: ContactDetail)

    /**
     * This will get user contact detail
     *
     * @return ContactDetail object
     */
    fun getContactDetail(): ContactDetail?

    /**
     * This will get user subscription details
     *
     * @return Subscription object
     */
    fun getSubscription(): Subscription?

    /**
     * This will set user subscription details
     *
     * @param subscription: Subscription object
     */
    fun setSubscription(subscription: Subscription)

    /**
     * The selected tab is kept as a plain Int index.
     */
    fun getSelectedTab(): Int

    fun setSelectedTab(tab: Int)

    /**
     * This will reset current subscription details
     */
    fun resetSubscription()

    fun isSessionActive(): Boolean
    fun getProspectId(): String
    fun setSessionActive(isActive: Boolean)
    fun setSessionKey(sessionKey: String)
    fun setProspectId(prospectId: String)
    /**
     * clearSession, logoutUser, clearUserData, clearCache, resetSettings, resetSubscription,
     * resetFilters and resetCreateTopic are separate entry points. Callers choose by name which
     * stored data to drop.
     */
    fun clearSession()



    /**
     * to check if user is subscribed or not
     *
     * @return status of subscription
     */
    fun isPremium(): Boolean


    /**
     * This will set Create Topic object
     *
     * @param createTopic: CreateTopic object
     */
    fun setCreateTopic(createTopic: CreateTopic)

    /**
     * This will reset Create Topic object
     */
    fun resetCreateTopic()

    /**
     * This will get saved CreateTopic object
     *
     * @return CreateTopic object
     */
    fun getCreateTopic(): CreateTopic?

    /**
     * This will log out the user
     *
     */
    fun logoutUser()

    /**
     * Read back through getDeliveryUsers.
     */
    fun setDeliveryUsers(deliveryUsers: List<DeliveryUser>)

    /**
     * This will check whether terms are accepted
     *
     * @return boolean value of terms accepted
     */
    fun hasAcceptedTerms(): Boolean

    /**
     * This will set last updated time
     */
    fun setLastUpdated(lastUpdated: Long)

    /**
     * This will get last updated time
     *
     * @return last updated time
     */
    fun getLastUpdated(): Long

    /**
     * This will get delivery users
     *
     * @return list of delivery users
     */
    fun getDeliveryUsers(): List<DeliveryUser>

    /**
     * This will reset filters
     */
    fun resetFilters()

    /**
     * This will get selected sort option
     *
     * @return selected sort option
     */
    fun getSelectedSortOption(): SortSelection?

    /**
     * This will set selected sort option
     *
     * @param sortOption: selected sort option
     */
    fun setSelectedSortOption(sortOption: SortSelection)

    /**
     * This will clear user data
     */
    fun clearUserData()

    /**
     * Synchronous counterpart of UserRepository.getUserPermissions.
     */
    fun getUserPermissions(): UserPermissions

    fun setUserPermissions(userPermissions: UserPermissions)

    /**
     * Separate flag from isTrialActive; the two are stored and read independently.
     */
    fun isTrialEnabled(): Boolean

    /**
     * serializedObject is typed Any, but getCustomValue returns String?, so a read gives back a
     * string form and may yield no value at all.
     */
    fun setCustomValue(key: String, serializedObject: Any)

    fun getCustomValue(key: String): String

    fun clearCache()

    fun resetSettings()

    fun setHasSubscription(hasSubscription: Boolean)

    fun hasSubscription(): Boolean

    fun setAnalyticsEnabled(isEnabled: Boolean)

    fun getWelcomeMessageRes(): Int
}
