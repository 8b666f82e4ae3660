/*
 * Gson model for active notifications; with no @SerializedName, the JSON keys must match the
 * Kotlin property names exactly.
 */
package com.dalvitor.mediaportal.data.network.models

import com.dalvitor.mediaportal.domain.models.TopicAlert

data class GetActiveNotificationsResponse(
    val success: Boolean,
    val data: ActiveNotificationsDataResponse
){
    /**
     * allAlerts is built straight into the domain TopicAlert type.
     */
    data class ActiveNotificationsDataResponse(
        val allAlerts: List<TopicAlert>
    )


    data class AlertResponse(
        val immediateAlertTitle:String?,
        val creatorId:Int,
        val topicId: Int,
        val isShared: Boolean,
        val topicName:String
    )
}
