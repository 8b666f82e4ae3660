/*
 * Mutable string settings for an export, all defaulting to empty; only prospectIds also accepts
 * null.
 */
package com.dalvitor.mediaportal.domain.models

data class ExportDetails(
    var prospectIds: String? = "",
    var reportTitle: String = "",
    var reportSummary: String = "",
    var sortBy: String = "",
    var sortByAsc: String = "",
    var groupBy: String = "",
    var groupByEmail: String = ""
)
