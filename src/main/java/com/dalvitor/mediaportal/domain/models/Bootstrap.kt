package com.dalvitor.mediaportal.domain.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * This would define configurations of system.
 */
@Parcelize
data class Bootstrap(
    val minimumVersion: String,
    val unSupportedVersions: List<String> = emptyList(),
    val isServerUnderMaintenance: Boolean,
    val serverMaintenanceInfo: ServerMaintenanceInfo,
    val privacyPolicy: String = "",
    val termsAndConditions: String = "",
    val networkTimeout: Long = 60,
    val maxFeed: Int = 10,
): Parcelable
