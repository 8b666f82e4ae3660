/*
 * Holds saved report details; omitted constructor arguments default to empty strings or zero.
 */
package com.dalvitor.mediaportal.data.network.models

data class SaveReportDataResponse(
    val lastModifiedTime: String? = "",
    val reportId: Int? = 0,
    val reportInstanceId: String? = "",
    val s3File: String? = "",
    val successResp: String? = ""
)
