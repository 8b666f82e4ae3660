/*
 * Pairs a report data string with settings; both take defaults when constructed without arguments.
 */
package com.dalvitor.mediaportal.data.network.models

import com.dalvitor.mediaportal.domain.models.ReportSettings

data class GetReportDataUrlResponse(
    val data: String? = "",
    val settings: ReportSettings? = ReportSettings()
)
