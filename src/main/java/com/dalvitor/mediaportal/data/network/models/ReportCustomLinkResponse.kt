/*
 * Holds the nullable id and key returned for a custom report link.
 */
package com.dalvitor.mediaportal.data.network.models

data class ReportCustomLinkResponse(
    var id : String?,
    var key : String?
)
