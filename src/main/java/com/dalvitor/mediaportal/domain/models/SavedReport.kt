package com.dalvitor.mediaportal.domain.models

/**
 * Model class for saved report.
 */
data class SavedReport(val reportId: Int, val reportInstanceId: String)
