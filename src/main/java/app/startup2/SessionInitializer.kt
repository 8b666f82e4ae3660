/*
 * Prepares session data at startup. initialize first requests a Firebase installation token when
 * no prospect id is stored, and saves it as the session key once the request completes. It then
 * seeds the stored user profile by decoding the stored access token when no profile exists yet.
 */
package app.startup2

import app.domain.repository.UserSessionStore
import app.util.JwtDecoder
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.dalvitor.mediaportal.domain.models.UserProfile
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionInitializer @Inject constructor(
    private val storageRepository: UserSessionStore,
    private val jwt: JwtDecoder
) {

    fun initialize() {
        fetchFirebaseToken()
        syncUserProfile()
    }

    fun fetchFirebaseToken() {
        if (storageRepository.getProspectId().isEmpty()) {
            // getToken(true) forces a fresh token. The listener runs later, so initialize returns
            // before the session key is saved.
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(::onFirebaseTokenComplete)
        }
    }

    private fun onFirebaseTokenComplete(task: Task<InstallationTokenResult>) {
        // Check whether the Firebase installation token was successfully retrieved
        if (!task.isSuccessful) return

        // If the result or its token is null, nothing is stored and the session key keeps its
        // previous value.
        val token: String? = task.result?.token
        if (token != null) {
            storageRepository.setSessionKey(token)
        }
    }

    fun syncUserProfile() {
        var userProfile: UserProfile? = storageRepository.getUserProfile()
        val token: String? = storageRepository.getAccessToken()?.token

        // Only runs when no profile is stored and the token is non-blank. If decode returns null,
        // the store is left unchanged.
        if (userProfile == null && !token.isNullOrBlank()) {
            jwt.decode(token)?.let { decodedJWT: UserProfile ->
                storageRepository.setNotificationsEnabled(true)
                // Populate the user details from the token
                storageRepository.setUserProfile(decodedJWT)
            }
        }
    }
}
