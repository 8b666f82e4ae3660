/*
 * Names a report instance and its stored file, with a status and description defaulted together.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class SendReportEmailRequest(
    val reportId: Int?,
    val reportInstanceId: String?,
    val s3File: String?,
    val status: Int = 2,
    val statusDescription: String = "processed"
)
