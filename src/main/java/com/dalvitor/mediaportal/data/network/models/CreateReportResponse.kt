/*
 * Carries the nullable, mutable id of a newly created report.
 */
package com.dalvitor.mediaportal.data.network.models

data class CreateReportResponse(var reportId: String?)
