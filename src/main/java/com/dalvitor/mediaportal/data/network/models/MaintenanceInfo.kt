/*
 * Gson target for the maintenance-mode flag, plus a title and a message.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class MaintenanceInfo(
    @SerializedName("is_maintenance_mode_active")
    val isActive: Boolean,
    @SerializedName("title")
    val title: String,
    @SerializedName("message")
    val message: String
)
