/*
 * Keeps the user's session, settings and cached domain objects in key-value preferences, all read
 * and written through one PreferenceWrapper under fixed keys. Objects are handed to the wrapper
 * directly or turned into JSON with Gson, and each getter fills in its own default when a key
 * holds nothing. The user profile is also held in memory, so clearSession, clearCache and
 * setUserProfile keep that copy in step with storage. clearSession wipes the preferences but first
 * reads a chosen set of values and writes them back afterwards. The version checks each raise a
 * stored counter once and reset one flag when they do.
 */
package app.storage

import android.content.Context
import android.preference.PreferenceManager
import app.domain.repository.UserSessionStore
import app.preferences.PreferenceWrapper
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalvitor.mediaportal.R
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
import javax.inject.Inject

/**
 * Implements UserSessionStore with getter and setter pairs that share one key each, so renaming a
 * key leaves values already stored on a device unread.
 */
class PreferenceStore @Inject constructor(
    private val context: Context
) : UserSessionStore {

    /**
     * Every keyed read and write goes through this wrapper; its get returns a nullable value, and
     * each getter below supplies its own default for null.
     */
    private val preferences = PreferenceWrapper(context)

    /**
     * In-memory copy of the stored profile, filled on the first getUserProfile and dropped by
     * clearSession and clearCache.
     */
    private var userProfile: UserProfile? = null

    // Values that must survive the wipe are read first and written back afterwards.
    override fun clearSession() {
        // Dropping the cached copy first makes the next getUserProfile go back to storage instead
        // of returning the logged-out profile.
        userProfile = null

        // These reads must come before the clear below, because after it every getter would return
        // its default.
        val deviceToken = getDeviceToken()
        val notifications = isNotificationsEnabled()
        val trialValues = isTrialActive()
        val filterResetPending = isFilterResetPending()
        val darkMode = isDarkModeEnabled()
        val findScreenSelectedFilters = preferences.get("UNRSWdTDQIQAKUg7R4K6", String::class.java)
        val sortOption = getSelectedSortOption()

        // Clears the default shared preferences of the context in one edit; apply updates the
        // in-memory map at once and writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().clear().apply()

        setDeviceToken(deviceToken)
        setDarkModeEnabled(darkMode)
        // Set on every call, so after any logout getWelcomeMessageRes returns
        // R.string.welcome_back.
        markUserPresent()

        // The boolean flags are rewritten only when true, since a false or absent flag already
        // reads back as false through getters that default to false.
        if (notifications) {
            setNotificationsEnabled(true)
        }
        if (trialValues) {
            setTrialActive()
        }
        if (filterResetPending) {
            setFilterResetPending(filterResetPending)
        }

        // Only the find-screen filters are restored; the feed-screen filters written by
        // setFeedScreenSelectedFilters are not read back.
        if (findScreenSelectedFilters != null) {
            setFindScreenSelectedFilters(findScreenSelectedFilters)
        }

        // Only this sort option is restored; the one under setSortOption and the sort index are
        // not, so they read back as null and 10.
        if (sortOption != null) {
            setSelectedSortOption(sortOption)
        }
    }

    override fun getUserProfile(): UserProfile? {
        // When nothing is stored the cache stays null, so each call reads storage again until a
        // profile is set.
        if (userProfile == null) {
            userProfile = preferences.get("AajFSvuXVyoF9xqLowZp", UserProfile::class.java)
        }
        return userProfile
    }

    override fun setUserProfile(userProfile: UserProfile) {
        // Storage and cache are both updated, so later reads return this object without a stored
        // lookup.
        preferences.set("AajFSvuXVyoF9xqLowZp", userProfile)
        this.userProfile = userProfile
    }

    fun setFeedScreenSelectedFilters(feedScreenSelectedFilters: String) {
        preferences.set("PbnBHInpPRGFg2RZeaCI", feedScreenSelectedFilters)
    }

    override fun setSortIndex(i: Int) {
        preferences.set("3HtVzDS1RQYq0mhmuvXV", i)
    }

    override fun getSortIndex(): Int {
        // Defaults to 10 when no index has been stored, for example right after clearSession.
        return preferences.get("3HtVzDS1RQYq0mhmuvXV", Int::class.java) ?: 10
    }

    override fun setContactDetail(contactDetail: ContactDetail) {
        preferences.set("0EtIXVJWeDdiNZAVKzGCbUKhKJ6YpLyh", contactDetail)
    }

    override fun getContactDetail(): ContactDetail? {
        return preferences.get("0EtIXVJWeDdiNZAVKzGCbUKhKJ6YpLyh", ContactDetail::class.java)
    }

    fun setOtp(otp: String) {
        preferences.set("dSHjX7MWbdthPFFa", otp)
    }

    fun getOtp(): String {
        return preferences.get("dSHjX7MWbdthPFFa", String::class.java) ?: ""
    }

    override fun setSelectedSortOption(sortOptionSelected: SortSelection) {
        preferences.set("cc3a045daa7e5da4812664c4e1e3663c61b1b0aa", sortOptionSelected)
    }

    override fun getSelectedSortOption(): SortSelection? {
        return preferences.get("cc3a045daa7e5da4812664c4e1e3663c61b1b0aa", SortSelection::class.java)
    }

    fun setFindScreenSelectedFilters(findScreenSelectedFilters: String) {
        preferences.set("UNRSWdTDQIQAKUg7R4K6", findScreenSelectedFilters)
    }

    override fun getCoverageOption(): String {
        return preferences.get("WDLK9Fdkfn01e13123nsls", String::class.java) ?: ""
    }

    override fun setCoverageOption(newsFeedIds: String) {
        preferences.set("WDLK9Fdkfn01e13123nsls", newsFeedIds)
    }

    /**
     * Defaults to true when never set, as isFirstLaunch below does, so only an explicit false
     * makes them report false.
     */
    override fun isSessionActive(): Boolean =
        preferences.get("mfnalkj123eqnaskdm01293as", Boolean::class.java) ?: true

    override fun isFirstLaunch(): Boolean =
        preferences.get("zdfxgchvjbknlmwertyu188992323j2b3kjGGDkjnknfFFdkffasfd", Boolean::class.java) ?: true

    /**
     * Comparing with true turns an absent value into false.
     */
    override fun isSearchActive(): Boolean =
        preferences.get("nDcC8YRiGuelzVCxnu9K", Boolean::class.java) == true

    // Raises the stored legacy version to 920 and clears the on-boarding flag when it was lower.
    fun checkLegacyVersion(): Boolean {
        val legacyVersion = getLegacyVersion()
        if (920 > legacyVersion) {
            setLegacyVersion(920)
            setIsOnboardingComplete(false)
        }
        // Returns the comparison on the value read before the update: a stored 0 gives true and
        // writes 920, and the next call reads 920 and returns false.
        return 920 > legacyVersion
    }

    override fun setSearchActive(z: Boolean) {
        preferences.set("nDcC8YRiGuelzVCxnu9K", z)
    }

    override fun setSessionActive(z: Boolean) {
        preferences.set("mfnalkj123eqnaskdm01293as", z)
    }

    override fun setFirstLaunch(z: Boolean) {
        preferences.set("zdfxgchvjbknlmwertyu188992323j2b3kjGGDkjnknfFFdkffasfd", z)
    }

    fun setFilterResetPending(z: Boolean) {
        preferences.set("d41d8cd98f00b204e9800998ecf8427e", z)
    }

    override fun getFilterSelection(): FilterItemSelected {
        // The find-screen filters are stored as a JSON string, decoded here into a generic map
        // that FilterItemSelected.fromMap turns into a selection.
        val findScreenSelectedFilters = preferences.get("UNRSWdTDQIQAKUg7R4K6", String::class.java)
        return if (findScreenSelectedFilters != null) {
            // The TypeToken carries the generic Map type to Gson, which reads JSON numbers inside
            // such a map as Double and throws JsonSyntaxException on malformed JSON.
            val type = object : TypeToken<Map<String, Any>>() {}.type
            val findScreenSelectedFiltersMap: Map<String, Any> =
                GsonBuilder().create().fromJson(findScreenSelectedFilters, type)
            FilterItemSelected.fromMap(findScreenSelectedFiltersMap)
        } else {
            // With nothing stored a default FilterItemSelected is returned, so callers never get
            // null.
            FilterItemSelected()
        }
    }

    override fun setUserPermissions(userPermissions: UserPermissions) {
        preferences.set("YPV6VOZBLPoyCXSa4b26", userPermissions)
    }

    override fun getUserPermissions(): UserPermissions {
        // Falls back to UserPermissions built with all five arguments false when none is stored.
        return preferences.get(
            "YPV6VOZBLPoyCXSa4b26",
            UserPermissions::class.java
        ) ?: UserPermissions(false, false, false, false, false)
    }

    override fun setHasSubscription(z: Boolean) {
        preferences.set("A3904lasdfkhtmcmcklreinkncnrjmznc234csdfmt5dsfm2lkmcmnjr3jcn", z)
    }

    override fun hasSubscription(): Boolean {
        return preferences.get("A3904lasdfkhtmcmcklreinkncnrjmznc234csdfmt5dsfm2lkmcmnjr3jcn", Boolean::class.java) ?: false
    }

    override fun isNotificationsEnabled(): Boolean {
        return preferences.get("cKHaGsHzTgI199b3zoQd", Boolean::class.java) ?: false
    }

    override fun setNotificationsEnabled(z: Boolean) {
        preferences.set("cKHaGsHzTgI199b3zoQd", z)
    }

    fun setTrialActive() {
        preferences.set("BHlkl456789olkgnb", true)
    }

    fun setDefaultProvider() {
        // Writes under the same key as setProvider, so it replaces any provider already stored.
        preferences.set("aNKJdfwLBUffnwerkjckue873n3sfk2dkwke5jsj1kdk5skwk3j2kk2", Provider("AFR", ""))
    }

    fun setPremium() {
        preferences.set("Q3oTHXXTiX3JI0xcodrx", true)
    }

    override fun setEmail(email: String) {
        preferences.set("XDytHnUqXqWcO1RFh2Ro", email)
    }

    fun getEmail(): String {
        return preferences.get("XDytHnUqXqWcO1RFh2Ro", String::class.java) ?: ""
    }

    override fun setAnalyticsEnabled(z: Boolean) {
        preferences.set("5zaPIXEqN9ZtHGqQLDZ0", z)
    }

    override fun setAccessToken(accessToken: Token) {
        preferences.set("XtxJ4FB7cHAC4kq5Le3M", accessToken)
    }

    override fun getAccessToken(): Token? {
        return preferences.get("XtxJ4FB7cHAC4kq5Le3M", Token::class.java)
    }

    override fun setRefreshToken(refreshToken: Token) {
        preferences.set("F4rQcrcniMHpaN0jcOqB", refreshToken)
    }

    override fun getDeviceToken(): String {
        return preferences.get("SV7EmdjQUdjYm5uDy09g", String::class.java) ?: ""
    }

    override fun setDeviceToken(deviceToken: String) {
        preferences.set("SV7EmdjQUdjYm5uDy09g", deviceToken)
    }

    override fun getProvider(): Provider? {
        return preferences.get("aNKJdfwLBUffnwerkjckue873n3sfk2dkwke5jsj1kdk5skwk3j2kk2", Provider::class.java)
    }

    override fun setProvider(provider: Provider) {
        preferences.set("aNKJdfwLBUffnwerkjckue873n3sfk2dkwke5jsj1kdk5skwk3j2kk2", provider)
    }

    override fun setLastUpdated(l: Long) {
        preferences.set("d9e1c9dc92db8dfbe037236d207c010792b5e66c", l)
    }

    override fun getLastUpdated(): Long {
        return preferences.get("d9e1c9dc92db8dfbe037236d207c010792b5e66c", Long::class.java) ?: 0
    }

    // Stored users are de-duplicated by user id and sorted by display name, ignoring case.
    override fun getDeliveryUsers(): List<DeliveryUser> {
        // Starts empty, so an absent or empty stored string yields an empty list.
        var userList: List<DeliveryUser> = ArrayList()

        val savedUsers =
            preferences.get("asdnkasjndkqw1232ensdjsndkajrhcncnaksrjj2jsndkajndlaksmldka", String::class.java) ?: ""

        if (savedUsers.isNotEmpty()) {
            val type = object : TypeToken<ArrayList<DeliveryUser>>() {}.type
            val gson = GsonBuilder().create()
            // Parses the JSON string written by setDeliveryUsers back into a list; a malformed
            // string makes fromJson throw.
            userList = gson.fromJson(savedUsers, type)
        }
        // distinctBy keeps the first user seen for each userId, so ids 1, 2, 1 leave the first 1
        // and the 2; the sort then ignores case, putting "bob" before "Carl".
        return userList.distinctBy { it.userId }
            .sortedWith(DisplayNameComparator(String.CASE_INSENSITIVE_ORDER))
    }

    /**
     * Every display name must be non-null, since the !! throws NullPointerException as soon as the
     * sort compares a user without one.
     */
    private class DisplayNameComparator(private val comparator: Comparator<String>) :
        Comparator<DeliveryUser> {
        override fun compare(o1: DeliveryUser, o2: DeliveryUser): Int {
            return comparator.compare(o1.displayName!!, o2.displayName!!)
        }
    }

    override fun setDeliveryUsers(list: List<DeliveryUser>) {
        val gson = GsonBuilder().create()
        // The whole list is stored as one JSON string with no de-duplication; getDeliveryUsers
        // removes duplicates on read.
        val json: String = gson.toJson(list)
        preferences.set("asdnkasjndkqw1232ensdjsndkajrhcncnaksrjj2jsndkajndlaksmldka", json)
    }

    /**
     * Stores under a key chosen by the caller, so passing one of the fixed keys of this class
     * would overwrite that setting.
     */
    override fun setCustomValue(key: String, value: Any) {
        preferences.set(key, value)
    }

    override fun getCustomValue(key: String): String {
        // Reads the value as a String, giving an empty string when nothing is stored.
        return preferences.get(key, String::class.java) ?: ""
    }

    override fun isDarkModeEnabled(): Boolean =
        preferences.get("7a9383ad-bd59-4b16-9e92-47875329c805", Boolean::class.java) ?: false

    override fun setDarkModeEnabled(z: Boolean) {
        preferences.set("7a9383ad-bd59-4b16-9e92-47875329c805", z)
    }

    override fun setSortOption(sortOptionSelected: SortSelection) {
        preferences.set("50f879402c128e95440f9e4dca14dcec15e292ed", sortOptionSelected)
    }

    override fun getSortOption(): SortSelection? {
        return preferences.get("50f879402c128e95440f9e4dca14dcec15e292ed", SortSelection::class.java)
    }

    override fun getWelcomeMessageRes(): Int {
        // The flag is written by markUserPresent, which clearSession also calls.
        val userPresent = preferences.get("1253a5ba5510b2163347d420062112148e7b3066", Boolean::class.java) ?: false
        return if (userPresent) R.string.welcome_back else R.string.welcome
    }

    fun markUserPresent() {
        preferences.set("1253a5ba5510b2163347d420062112148e7b3066", true)
    }

    fun getMigrationVersion(): Int {
        return preferences.get("a3dcb4d229de6fde0db5686dee47145d", Int::class.java) ?: 0
    }

    fun setMigrationVersion(i: Int) {
        return preferences.set("a3dcb4d229de6fde0db5686dee47145d", i)
    }

    // Raises the stored migration version to 934 and clears the filter-reset flag when it was lower.
    fun checkMigrationVersion() {
        // A stored 0 or no value gives 934 > 0, so the version becomes 934 and the filter-reset
        // flag false; later calls read 934 and change nothing.
        if (934 > getMigrationVersion()) {
            setMigrationVersion(934)
            setFilterResetPending(false)
        }
    }

    fun isFilterResetPending(): Boolean {
        return preferences.get("d41d8cd98f00b204e9800998ecf8427e", Boolean::class.java) ?: false
    }

    override fun resetCreateTopic() {
        // Writes a default CreateTopic instead of removing the key, so getCreateTopic returns
        // non-null afterwards.
        preferences.set(
            "WdddjK2dnnksdlakElkmlksf98kdk72knldklwkdqwd",
            CreateTopic()
        )
    }

    override fun setSubscription(subscription: Subscription) {
        preferences.set("KzOERwSfIOuzyUGJKjRj", subscription)
    }

    fun getLegacyVersion(): Int {
        return preferences.get("57AWsaBXLexg88jGFG6j", Int::class.java) ?: 0
    }

    fun setLegacyVersion(i: Int) {
        preferences.set("57AWsaBXLexg88jGFG6j", i)
    }

    override fun getSubscription(): Subscription? {
        return preferences.get("KzOERwSfIOuzyUGJKjRj", Subscription::class.java)
    }

    override fun setCreateTopic(createTopic: CreateTopic) {
        preferences.set("WdddjK2dnnksdlakElkmlksf98kdk72knldklwkdqwd", createTopic)
    }

    override fun getCreateTopic(): CreateTopic? {
        return preferences.get("WdddjK2dnnksdlakElkmlksf98kdk72knldklwkdqwd", CreateTopic::class.java)
    }

    override fun isTrialActive(): Boolean {
        return preferences.get("BHlkl456789olkgnb", Boolean::class.java) ?: false
    }

    override fun isPremium(): Boolean {
        return preferences.get("Q3oTHXXTiX3JI0xcodrx", Boolean::class.java) ?: false
    }

    override fun setIsOnboardingComplete(z: Boolean) {
        preferences.set("NkZb86nDzpPuHVZjf355", z)
    }

    override fun isOnboardingComplete(): Boolean {
        return preferences.get("NkZb86nDzpPuHVZjf355", Boolean::class.java) ?: false
    }

    override fun setLastSyncTime(l: Long) {
        preferences.set("sdkfnaksdf5Mkfmksf9214lllek", l)
    }

    override fun getLastSyncTime(): Long {
        return preferences.get("sdkfnaksdf5Mkfmksf9214lllek", Long::class.java) ?: 0
    }

    // The OTP e-mail is kept under the device-token key: SendOtpUseCase clears that key and then
    // stores the address, AuthenticateWithCode and the resend path read it back from there.
    override fun setUserId(id: String) = setDeviceToken(id)

    /**
     * Reads the device-token key, so this value survives clearSession, which writes the device
     * token back.
     */
    override fun getUserId2(): String = getDeviceToken()

    // The push (installations) token identifies this device to the server: it is the prospect id.
    override fun setSessionKey(sessionKey: String) = setProspectId(sessionKey)

    override fun setProspectId(prospectId: String) {
        preferences.set("prospectId", prospectId)
    }

    /**
     * Yields an empty string when no prospect id is stored.
     */
    override fun getProspectId(): String = preferences.get("prospectId", String::class.java) ?: ""

    override fun setTermsAccepted(isTermsAccepted: Boolean) {
        preferences.set("termsAccepted", isTermsAccepted)
    }

    override fun hasAcceptedTerms(): Boolean = preferences.get("termsAccepted", Boolean::class.java) ?: false

    override fun setSelectedTab(tab: Int) {
        preferences.set("selectedTab", tab)
    }

    override fun getSelectedTab(): Int = preferences.get("selectedTab", Int::class.java) ?: 0

    override fun isTrialEnabled(): Boolean = isTrialActive()

    /**
     * Removes the key rather than storing a default, so getSubscription then returns null.
     */
    override fun resetSubscription() = preferences.remove("KzOERwSfIOuzyUGJKjRj")

    override fun resetFilters() {
        // Removes both the find-screen and the feed-screen filters, so getFilterSelection then
        // returns a default selection.
        preferences.remove("UNRSWdTDQIQAKUg7R4K6")
        preferences.remove("PbnBHInpPRGFg2RZeaCI")
    }

    override fun clearUserData() {
        // Drops both filter keys and stores a default CreateTopic, leaving the session and the
        // other settings in place.
        resetFilters()
        resetCreateTopic()
    }

    override fun resetSettings() {
        resetSubscription()
        // With its key removed, isSearchActive reports false.
        preferences.remove("nDcC8YRiGuelzVCxnu9K")
    }

    override fun clearCache() {
        // Only the in-memory profile is dropped; the stored one stays and the next getUserProfile
        // reloads it.
        userProfile = null
    }

    /**
     * Runs the same wipe-and-restore as clearSession, including the values it keeps.
     */
    override fun logoutUser() = clearSession()
}
