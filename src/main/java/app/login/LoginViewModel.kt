/*
 * Reports whether the user repository has a session and logs a login screen view to the analytics
 * tracker.
 */
package app.login

import app.analytics.AnalyticsTracker
import app.base.BaseViewModel
import app.domain.repository.UserRepository
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import javax.inject.Inject

class LoginViewModel @Inject constructor(
        private val authenticationRepository: UserRepository,
        private val analytics: AnalyticsTracker
) : BaseViewModel() {

    /**
     * Nothing is cached, so each read asks the repository again.
     */
    val isLoggedIn: Boolean
        get() = authenticationRepository.hasSession()

    fun logScreenView() {
        analytics.logScreenView("Login", LoginActivity::class.java.simpleName)
    }
}
