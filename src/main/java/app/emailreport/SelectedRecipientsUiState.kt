/*
 * Holds the selected recipients, a bottom-sheet flag, a pending deletion target and optional error
 * text.
 */
package app.emailreport

data class SelectedRecipientsUiState(
    val recipients: List<SelectedRecipientUiState> = emptyList(),
    val isBottomSheetShown: Boolean = false,
    val userToDelete: SelectedRecipientUiState? = null,
    val errorMessage: String? = null,
    val isEmptyMessageShown: Boolean = true,
) {

    /**
     * Its lambdas take part in equality by identity, so copies with different callback instances
     * compare unequal.
     */
    data class SelectedRecipientUiState(
        val email: String = "",
        val name: String = "",
        val internalUserId: Int? = null,
        val position: Int = 0,
        val isInternal: Boolean = true,
        val externalUserId: String = "",
        val onClicked: () -> Unit = {},
        val onRemoveConfirmed: () -> Unit = {}
    )
}
