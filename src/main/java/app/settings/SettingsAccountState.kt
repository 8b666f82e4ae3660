/*
 * Immutable account-settings screen state, where each helper returns a changed copy, so callers
 * replace the whole state instead of mutating it.
 */
package app.settings

import com.dalvitor.mediaportal.domain.models.ContactDetail

data class SettingsAccountState(
    val isLoading: Boolean = false,
    val displayName: String = "",
    val phone: String = "",
    val email: String = ""
) {
    fun withLoadingStarted() = copy(isLoading = true)

    fun withLoadingFinished() = copy(isLoading = false)

    /**
     * Applying a contact detail also clears isLoading, so a separate withLoadingFinished call is
     * not needed.
     */
    fun withContactDetail(contactDetail: ContactDetail) = copy(
        isLoading = false,
        displayName = contactDetail.displayName,
        phone = contactDetail.phone,
        email = contactDetail.email
    )
}
