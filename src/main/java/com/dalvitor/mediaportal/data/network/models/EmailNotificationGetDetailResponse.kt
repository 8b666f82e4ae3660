/*
 * Models the response to an email-alert detail request: a success flag wraps one notification,
 * which pairs its search filters with the alert's own settings. The list fields are var, so
 * callers can swap authors, sources and recipients after the object is built.
 */
package com.dalvitor.mediaportal.data.network.models

import com.dalvitor.mediaportal.domain.models.MediaOutlet

data class EmailNotificationGetDetailResponse(
    val success: Boolean,
    val data: EmailNotification
) {
    data class EmailNotification(
        val filters: Filters,
        val alertDetails: AlertDetail,
    )

    data class Filters(
        val userId: String?,
        val customerNumber: String?,
        val savedSearchId: String?,
        val savedSearchType: String? = "immediate_alerts",
        val newsFeedIds: String?,
        var authorIdList: List<Contact>? = null,
        var excludedAuthorIdList: List<Contact>? = null,
        var sourceIdList: List<MediaOutlet>? = null,
        var excludedSourceIdList: List<MediaOutlet>? = null,
        val mediaTypeIdList: String? = null,
        val sentimentTypes: String? = null,
        val stateTextList: String? = null,
    )

    data class AlertDetail(
        val immediateAlertTitle: String,
        val userId: String?,
        val alertType: Int = 1,
        val topicId: Int,
        var activeFlag: Int,
        var internalRecipientsList: List<Long>? = emptyList(),
        var externalRecipientsList: List<String>? = emptyList(),
        val showSyndication: Boolean? = false,
        val topicName: String?,
        val showAutomatedTranscripts: Boolean = false
    )
}
