/*
 * Top-level bootstrap payload combining the versioning, maintenance and app_settings sections,
 * each parsed into its own nested model.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class BootstrapResponse(

    @SerializedName("versioning")
    val versioning: AndroidVersioningInfo,
    @SerializedName("maintenance")
    val maintenance: MaintenanceInfo,
    @SerializedName("app_settings")
    val appSettings: AppSetting

    )
