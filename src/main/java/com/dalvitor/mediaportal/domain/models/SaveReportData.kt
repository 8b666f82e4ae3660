/*
 * Carries a report id, instance id and s3File string, all defaulting to null.
 */
package com.dalvitor.mediaportal.domain.models

data class SaveReportData(
    val reportId: Int? = null,
    val reportInstanceId: String? = null,
    val s3File: String? = null
)
