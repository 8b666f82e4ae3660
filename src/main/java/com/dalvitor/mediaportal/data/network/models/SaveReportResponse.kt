/*
 * Holds the non-null report ID and instance ID of a saved report.
 */
package com.dalvitor.mediaportal.data.network.models

data class SaveReportResponse(
    val reportId: Int,
    val reportInstanceId: String
)
