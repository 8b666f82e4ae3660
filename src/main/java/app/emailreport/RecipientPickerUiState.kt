/*
 * Holds the picker's state in data classes: lists of internal users and selected recipients,
 * flags, and a search query, with a default for every property.
 */
package app.emailreport

import java.util.UUID

/**
 * RecipientPickerUiState() with no arguments is a valid starting state, and
 * newlyAddedPotentialRecipientUiState stays null unless a value is given.
 */
data class RecipientPickerUiState(
    val internalUsersMasterList: List<InternalUserUiState> = emptyList(),
    val selectedRecipients: List<PotentialRecipientUiState> = emptyList(),
    val internalUsersList: List<InternalUserUiState> = emptyList(),
    val isLoading: Boolean = false,
    val buttonAddRecipientUiState: ButtonAddRecipientUiState = ButtonAddRecipientUiState(),
    val newlyAddedPotentialRecipientUiState: PotentialRecipientUiState? = null,
    val searchQuery: String = "",
) {
    data class ButtonAddRecipientUiState(
        val isEnabled: Boolean = false,
    )

    data class PotentialRecipientUiState(
        val email: String = "",
        val name: String = "",
        val internalUserId: Int? = null,
        val listPosition: Int = 0,
        val onAdded: () -> Unit = {},
        val isInternal: Boolean = true,
        val externalUserId: String = "",
        val onRemoveClicked: () -> Unit = {}
    )

    /**
     * Each instance built without externalUserId gets its own random UUID string, so two
     * default-built users never compare equal; onClicked is a var and can be reassigned after
     * construction.
     */
    data class InternalUserUiState(
        val email: String = "",
        val name: String = "",
        val internalUserId: Int? = null,
        val listPosition: Int = 0,
        val isInternal: Boolean = true,
        val externalUserId: String = UUID.randomUUID().toString(),
        var onClicked: () -> Unit = {},
    )
}
