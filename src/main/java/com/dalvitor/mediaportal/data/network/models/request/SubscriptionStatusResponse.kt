/*
 * Holds an overall success flag and one status entry per provider. Both booleans default to false.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class SubscriptionStatusResponse(
    val success: Boolean = false,
    val data: List<SubscriptionStatus>
) {
    data class SubscriptionStatus(
        val provider: String,
        val subscriberId: String,
        val status: Boolean = false,
        val message: String
    )
}
