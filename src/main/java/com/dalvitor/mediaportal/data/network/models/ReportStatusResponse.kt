/*
 * Holds a report's status, result and download URL, each possibly null.
 */
package com.dalvitor.mediaportal.data.network.models

data class ReportStatusResponse(
    var downloadUrl : String?,
    var result : String?,
    var status : String?,
)
