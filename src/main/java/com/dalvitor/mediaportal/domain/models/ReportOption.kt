package com.dalvitor.mediaportal.domain.models

import app.util.nowDate
import app.util.nowMillis
import java.util.Date

data class ReportOption(

        var reportTile: String = "",

        var report_summary: String = "",

        var groupOptionNamePDF: String = "",

        var groupOptionNameEmail: String? = "",

        var sortOptionName: String = "",

        var sortOptionIsAsc: Int = 0
){
    /**
     * These fields are ignored by equals and hashCode; copy() resets id to zero and takes new
     * creation times.
     */
    var id: Int = 0
    var dateCreated : Date? =  nowDate()
    var milliSecondsCreate: Long? = nowMillis()
}
