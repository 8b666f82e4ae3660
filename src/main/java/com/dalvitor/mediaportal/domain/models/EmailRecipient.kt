package com.dalvitor.mediaportal.domain.models

/**
 * EmailRecipient
 *
 * Defines the list of recipients of the email.
 */
data class EmailRecipient(
    val internalRecipients: List<Int> = emptyList(),
    val externalRecipients: String? = null
)
