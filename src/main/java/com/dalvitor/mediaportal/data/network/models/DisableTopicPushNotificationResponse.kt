/*
 * Gson-mapped response holding a peak alert config, with its id, active flag and user id read from
 * snake_case JSON keys.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class DisableTopicPushNotificationResponse(
    @SerializedName("peak_alert_config")
    val peakAlertConfig: PeakAlertConfig,
) {
    data class PeakAlertConfig(
        @SerializedName("peak_alert_id")
        val peakAlertId: String,
        @SerializedName("active")
        val active: Boolean,
        @SerializedName("user_id")
        val userId: String,
    )
}
