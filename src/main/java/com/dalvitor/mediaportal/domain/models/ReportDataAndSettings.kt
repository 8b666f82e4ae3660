/*
 * Couples a data string with settings, defaulting to an empty string and a new ReportSettings().
 */
package com.dalvitor.mediaportal.domain.models

data class ReportDataAndSettings(
    val data: String? = "",
    val settings: ReportSettings? = ReportSettings()
)
