/*
 * Report-creation request: a nullable ReportOption with report id, instance id and format (default
 * pdf), plus a field-less MediaInfo.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class CreateReportRequest(
    var reportOption: ReportOption?,
    val mediaInfo: MediaInfo = MediaInfo(),
) {

    data class ReportOption(
        var format: String = "pdf",
        var reportId: Int,
        var reportInstanceId: String,
        var key: String? = null,
        var linkType: String? = null,
    )

    class MediaInfo
}
